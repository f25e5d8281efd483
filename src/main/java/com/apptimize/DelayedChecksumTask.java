/*
 * Stores a name and two checksums for a service client. When run, it posts a ChecksumNotifyTask
 * built from itself under the client's tag, so the stored values are read later by that task
 * rather than here.
 */
package com.apptimize;

class DelayedChecksumTask extends BaseTask {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final ServiceClient client;

    DelayedChecksumTask(ServiceClient client, String name, long msgChecksum, long myChecksum) {
        this.client = client;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        EventDispatcher.post(ServiceClient.TAG, new ChecksumNotifyTask(this));
    }
}

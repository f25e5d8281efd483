package com.apptimize;

class DelayedChecksumTask extends DebugFlags {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final ServiceClient client;

    DelayedChecksumTask(ServiceClient client, String str, long l1, long l2) {
        this.client = client;
        name = str;
        msgChecksum = l1;
        myChecksum = l2;
    }

    @Override
    public void run() {
        EventDispatcher.post(ServiceClient.TAG, new ChecksumNotifyTask(this));
    }
}

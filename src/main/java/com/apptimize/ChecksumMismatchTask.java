package com.apptimize;

// Report of a relayed call that left this process with another checksum than the sender's.
// Run (TaskDispatcher), it asks the service for the full state again, as a disagreeing checkpoint does.
class ChecksumMismatchTask extends ActionMessage implements Runnable {
    final ServiceClient client;

    ChecksumMismatchTask(ServiceClient client, String uid, String name, Object[] args, long serviceChecksum, long checksum) {
        super(null, uid, name, args, serviceChecksum, checksum);
        this.client = client;
    }

    @Override
    public void run() {
        client.requestSync();
    }
}

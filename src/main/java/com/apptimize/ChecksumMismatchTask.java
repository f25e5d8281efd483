package com.apptimize;

// Report of a relayed call that left this process with another checksum than the sender's.
class ChecksumMismatchTask extends ActionMessage {
    final ServiceClient client;

    ChecksumMismatchTask(ServiceClient client, String uid, String name, Object[] args, long serviceChecksum, long checksum) {
        super(null, uid, name, args, serviceChecksum, checksum);
        this.client = client;
    }
}

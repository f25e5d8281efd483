/*
 * Abstract contract for a remote-service client: binding, event and variable records with
 * checksums, sync, flush, a lifecycle listener and stopping; ServiceClient implements it.
 */
package com.apptimize;

/*package*/ abstract class RemoteServiceBase {
    abstract int getPid();
    abstract void bind();
    abstract void recordEvent(String uid, String eventId, long checksum, Object[] args);
    abstract void recordVariable(String uid, String varName, long checksum, Object[] args);
    abstract void setListener(LifecycleListener listener);
    abstract void requestSync();
    abstract void flush();
    abstract void stop();
}

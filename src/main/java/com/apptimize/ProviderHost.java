package com.apptimize;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// The service's state: the registered processes (pid -> reply messenger), the last call and
// checksum of each bridged component, and the processes that missed changes since their last
// flush. Reads and writes the Bundles with ServiceClient's keys.
class ProviderHost {
    static final String TAG = ProviderHost.class.getSimpleName();
    final Map<Integer, Messenger> clients = new HashMap<>();
    final Map<String, ActionMessage> states = new HashMap<>();
    final Set<Integer> changed = new HashSet<>();

    // 1: a component's saved state; the other processes reload theirs and compare checksums
    void componentSaved(Message msg) {
        Bundle in = msg.getData();
        String uid = in.getString(ServiceClient._gs(20));
        long checksum = in.getLong(ServiceClient._gs(17));
        remember(uid, in.getString(ServiceClient._gs(21)), (Object[]) in.getSerializable(ServiceClient._gs(19)), checksum);
        relay(in.getInt(ServiceClient._gs(18)), 1, checkpoint(uid, checksum));
    }

    // 2: a process registers its reply messenger
    void registerClient(Message msg) {
        clients.put(msg.getData().getInt(ServiceClient._gs(1)), msg.replyTo);
    }

    // 3: a call; the other processes run it and compare checksums
    void relayCall(Message msg) {
        Bundle in = msg.getData();
        String uid = in.getString(ServiceClient._gs(10));
        String name = in.getString(ServiceClient._gs(9));
        long checksum = in.getLong(ServiceClient._gs(7));
        Object[] args = (Object[]) in.getSerializable(ServiceClient._gs(6));
        remember(uid, name, args, checksum);
        Bundle out = new Bundle();
        out.putString(ServiceClient._gs(14), uid);
        out.putString(ServiceClient._gs(13), name);
        out.putLong(ServiceClient._gs(15), checksum);
        out.putSerializable(ServiceClient._gs(16), args);
        relay(in.getInt(ServiceClient._gs(8)), 2, out);
    }

    // 4: sync: the last checksum of every component, then ready
    void sync(Message msg) {
        for (ActionMessage state : states.values()) {
            send(msg.replyTo, 1, 0, checkpoint(state.providerName, state.myChecksum));
        }
        send(msg.replyTo, 4, 0, null);
    }

    // 5: flush: tells the process (arg1) whether others changed anything since its last flush
    void flush(Message msg) {
        send(clients.get(msg.arg1), 3, changed.remove(msg.arg1) ? 1 : 0, null);
    }

    // 6: stop: every process turns the library off
    void stopAll() {
        for (Messenger client : clients.values()) {
            send(client, 5, 0, null);
        }
    }

    private void remember(String uid, String name, Object[] args, long checksum) {
        ActionMessage last = states.get(uid);
        states.put(uid, new ActionMessage(this, uid, name, args, last == null ? 0L : last.myChecksum, checksum));
    }

    private static Bundle checkpoint(String uid, long checksum) {
        Bundle out = new Bundle();
        out.putString(ServiceClient._gs(4), uid);
        out.putLong(ServiceClient._gs(5), checksum);
        return out;
    }

    private void relay(int fromPid, int what, Bundle data) {
        for (Map.Entry<Integer, Messenger> client : clients.entrySet()) {
            if (client.getKey() != fromPid) {
                changed.add(client.getKey());
                send(client.getValue(), what, 0, data);
            }
        }
    }

    private void send(Messenger to, int what, int arg1, Bundle data) {
        if (to == null) {
            return;
        }
        Message msg = Message.obtain(null, what, arg1, 0);
        if (data != null) {
            msg.setData(data);
        }
        try {
            to.send(msg);
        } catch (RemoteException e) {
            Logger.logException(TAG, String.valueOf(e), e);
        }
    }
}

/*
 * Connects a ServiceClient to its bound service. On connect, the binder becomes the client's
 * remote Messenger before registerPid is called. On disconnect, the client resets its connection.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class BindConnection implements ServiceConnection {
    final ServiceClient outer;

    BindConnection(ServiceClient outer) {
        this.outer = outer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        outer.remote = new Messenger(binder);
        outer.registerPid();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        outer.resetConnection();
    }
}

package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

// The bound service every process of the app talks to; its handler runs the ProviderHost.
public class ApptimizeService extends Service {
    ProviderHost host;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        host = new ProviderHost();
        messenger = new Messenger(new MessageHandler(host, LooperThread.getInstance().getLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}

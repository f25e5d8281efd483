/*
 * Reads one string preference from PreferenceStore's preferences and stores it in the shared
 * AtomicReference. When the key is absent, defValue is stored instead.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadPreferenceTask extends BaseTask {
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;
    final PreferenceStore outer;

    ReadPreferenceTask(PreferenceStore outer,
                       AtomicReference value, Context appContext, String key,
                       String defValue) {
        super();
        this.outer = outer;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // allowThreadDiskWrites also permits disk reads and returns the previous policy. The
        // finally block restores that policy even if the read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            value.set(outer.getPreferences(appContext)
                    .getString(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}

package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

/**
 * The library's own shared preferences, read and written on the library thread.
 */
class PreferenceStore {

    SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
    }

    // Runs the initializers on the library thread in one editor batch and returns once it is committed.
    void apply(final Context context, final PreferencesInitializer... initializers) {
        TaskRunner.execute(new BaseTask() {
            @Override
            public void run() {
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    SharedPreferences preferences = getPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    for (PreferencesInitializer initializer : initializers) {
                        initializer.apply(preferences, editor);
                    }
                    editor.commit();
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }
            }
        });
    }
}

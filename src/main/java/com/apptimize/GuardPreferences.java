package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The guard's stored strings (the device lists), in the app's preferences.
 */
public class GuardPreferences {
    // The name the stored lists are kept under.
    private static final String NAME = "com.apptimize.cf";
    private static final GuardPreferences INSTANCE = new GuardPreferences();

    public static GuardPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }
}

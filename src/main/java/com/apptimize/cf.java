package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The guard's stored strings (the device lists), in the app's preferences.
 */
public class cf {
    private static final cf INSTANCE = new cf();

    public static cf a() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(cf.class.getName(), Context.MODE_PRIVATE);
    }

    public String a(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public void b(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }
}

/*
 * Reads the current preferences and stages changes on a shared editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

interface PreferencesInitializer {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}

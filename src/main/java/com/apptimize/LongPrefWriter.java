/*
 * Deferred SharedPreferences write of one long under a fixed key; apply only stages the value on
 * the editor it is given, so committing is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPrefWriter implements PreferencesInitializer {
	final String key;
	final PreferenceStore store;
	final long value;

	LongPrefWriter(PreferenceStore store, String key, long value) {
		this.store = store;
		this.key = key;
		this.value = value;
	}

	@Override
	public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
		editor.putLong(this.key, this.value);
	}
}

/*
 * Deferred SharedPreferences write of one string under a fixed key; apply only stages the value on
 * the editor passed in, so committing is up to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StringPrefWriter implements PreferencesInitializer {
	final String key;
	final PreferenceStore store;
	final String value;

	StringPrefWriter(PreferenceStore store, String key, String value) {
		this.store = store;
		this.key = key;
		this.value = value;
	}

	@Override
	public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
		editor.putString(this.key, this.value);
	}
}

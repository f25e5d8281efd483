/*
 * Preferences initializer that writes the stored user id into a SharedPreferences editor under a
 * fixed key. It only puts the value; commit or apply on the editor is left to the caller of apply.
 */
package com.apptimize;

import android.content.SharedPreferences;

final class UserIdPreferenceWriter implements PreferencesInitializer {
    final String userId;
    /**
     * Key built once in the static block: each character is XORed with one of five keys chosen by
     * its index mod 5, then the result is interned.
     */
    private static final String userIdKey;

    // Decodes the obfuscated string constant
    static {
        char[] decoded = "".toCharArray();
        int index = 0;
        while (index < decoded.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 56;
                    break;
            }
            decoded[index] = (char) (decoded[index] ^ key);
            index++;
        }
        userIdKey = new String(decoded).intern();
    }

    UserIdPreferenceWriter(String userId) {
        this.userId = userId;
    }

    @Override
    public void apply(SharedPreferences prefStore, SharedPreferences.Editor prefEditor) {
        // Passing a null userId to Editor.putString has the same effect as removing the key.
        prefEditor.putString(UserIdPreferenceWriter.userIdKey, this.userId);
    }
}

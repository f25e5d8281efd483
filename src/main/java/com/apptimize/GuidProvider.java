/*
 * Reads the installation GUID from shared preferences into a caller-supplied AtomicReference, and
 * creates one when none is stored. apply first publishes the stored value, which may be null. Only
 * when it is null does apply generate a random UUID, publish it and stage it on the editor. The
 * caller must commit the editor for a new GUID to outlive the process.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads a GUID from the shared preferences.
 * If no GUID is found, a new GUID is generated and written through the editor.
 */
final class GuidProvider implements PreferencesInitializer
{
    /**
     * Owned by the caller, which reads the GUID back after apply has run.
     */
    final AtomicReference guid;

    /**
     * Preference key table, filled once by the static initializer before any instance can call
     * apply.
     */
    private static final String[] strings;

    static
    {
        String[] out = new String[2];
        initStrings(out);
        strings = out;
    }

    /**
     * Fills the given array in place, so the static block can assign the final field in one step.
     */
    private static void initStrings(String[] out)
    {
        String[] encoded = { "", "" };
        for (int index = 0; index < encoded.length; index++)
        {
            out[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR masking of the string table.
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    GuidProvider(AtomicReference guid)
    {
        this.guid = guid;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor)
    {
        // A missing entry yields the null default, which sends control into the generation branch
        // below.
        this.guid.set(preferences.getString(strings[0],
                                                    null));

        if (this.guid.get() == null)
        {
            guid.set(UUID.randomUUID().toString());

            // This is only staged on the editor; nothing is persisted until the caller commits or
            // applies the editor.
            editor.putString(strings[1], (String) this.guid.get());
        }
    }
}

/*
 * Registers two property bindings for NumberPicker. Each binding pairs a table entry as its name
 * with an IntegerNumberConverter and a NumberPicker method, taking an int, that MethodLookup finds
 * by another table entry.
 */
package com.apptimize;

import android.widget.NumberPicker;

public class NumberPickerBindings {

    public static void registerBindings(ViewEventRegistry registry) {
        registry.registerAndBind(
                Binding.create(strings[2], BindingMode.PROPERTY, new IntegerNumberConverter(),
                        MethodLookup.find(NumberPicker.class, int.class, strings[3])));

        registry.registerAndBind(
                Binding.create(strings[0], BindingMode.PROPERTY, new IntegerNumberConverter(),
                        MethodLookup.find(NumberPicker.class, int.class, strings[1])));
    }

    /**
     * Entries 2 and 3 serve the first binding and entries 0 and 1 the second; all four are decoded
     * once, when the class loads.
     */
    private final static String[] strings = new String[]{decode(""), decode(""), decode(""), decode("")};

    /** Reverses the XOR scrambling of the string table entries. */
    private static String decode(String s) {
        // XORs each character with one of five keys picked by index mod 5, here a different key
        // set from DebugLogger's.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

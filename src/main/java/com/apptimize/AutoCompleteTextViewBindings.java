/*
 * Registers two bindings for AutoCompleteTextView with a ViewEventRegistry. Each binding pairs an
 * entry of the names table with a binding mode, a value converter and a view method looked up by
 * parameter type. The static initializer fills the names table before registerBindings can run.
 */
package com.apptimize;

import android.widget.AutoCompleteTextView;

/**
 * Adds bindings for {@link android.widget.AutoCompleteTextView} fields.
 */
public class AutoCompleteTextViewBindings {

    private static final String[] names;

    public static void registerBindings(ViewEventRegistry registry) {
        // The one-way binding passes values through the string/CharSequence converter to a method
        // that takes a CharSequence and is resolved with MethodLookup.find.
        registry.registerAndBind(Binding.create(names[3], BindingMode.ONE_WAY, new StringCharSequenceConverter(),
                MethodLookup.find(AutoCompleteTextView.class, CharSequence.class, names[1])));

        // The two-way binding uses the integer converter and a lookup for an int-parameter method
        // built with the MethodLookup constructor instead of find.
        registry.registerAndBind(Binding.create(names[0], BindingMode.TWO_WAY, new IntegerNumberConverter(),
                new MethodLookup(AutoCompleteTextView.class, int.class, names[2])));
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] d = s.toCharArray();
        for (int i = 0; i < d.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 33;
                    break;
            }
            d[i] = (char) (d[i] ^ key);
        }
        return new String(d).intern();
    }

    static {
        String[] t = new String[4];
        t[0] = decode("");
        t[1] = decode("");
        t[2] = decode("");
        t[3] = decode("");
        names = t;
    }

}

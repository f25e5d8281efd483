/*
 * Registers one Boolean-valued binding for ScrollView with a ViewEventRegistry. The binding is
 * built from a name in the string table, the default binding mode, a Boolean converter and a
 * ScrollView method that is found by name and takes a boolean. registerAndBind both stores the
 * binding and tries to hook that method.
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollViewBindings {
    public static void register(ViewEventRegistry registry) {
        registry.registerAndBind(
                Binding.create(
                        names[0],
                        BindingMode.defaultMode,
                        ConverterFactory.forClass(Boolean.class),
                        MethodLookup.find(ScrollView.class, boolean.class, names[1])
                )
        );
    }

    static private final String[] names;

    static {
        // Decodes the XOR-obfuscated string table
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            // The length check guards the do-while so an empty entry skips the loop; each
            // character is XORed with a key picked by its index modulo 5.
            if (length > 0) do {
                int key;
                switch (index % 5) {
                    case 0: key = 35; break;
                    case 1: key = 67; break;
                    case 2: key = 16; break;
                    case 3: key = 10; break;
                    default: key = 118; break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
            decoded[n] = new String(chars).intern();
        }
        names = decoded;
    }
}

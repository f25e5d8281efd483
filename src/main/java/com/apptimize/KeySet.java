/*
 * HashSet of strings that starts with the two names built in its static block. After that it can
 * be changed like any other HashSet.
 */
package com.apptimize;

import java.util.HashSet;

final class KeySet extends HashSet<String> {
    /**
     * Two slots, filled once when the class loads and read by every constructor call.
     */
    private static final String[] names = {"", ""};
    // Decodes the XOR-obfuscated strings.
    static {
        // Each character is XORed with the key picked by its index mod 5. The final step turns the
        // buffer into an interned String for slot 0, and the next loop repeats the pass for slot
        // 1.
        char[] data0 = "".toCharArray();

        for (int i = 0, size = data0.length; i < size; i++) {
            char c = data0[i];
            switch (i % 5) {
                case  0:
                    c ^= 17;
                    break;
                case  1:
                    c ^= 28;
                    break;
                case  2:
                    c ^= 32;
                    break;
                case  3:
                    c ^= 68;
                    break;
                default:
                    c ^= 80;
                    break;
            }
            data0[i] = c;
            if (size <= i + 1) {
                int index = 0;
                names[index] = new String(data0).intern();
                break;
            }
        }

        char[] data1 = "".toCharArray();

        for (int i = 0, size = data1.length; i < size; i++) {
            char c = data1[i];
            switch (i % 5) {
                case  0:
                    c ^= 17;
                    break;
                case  1:
                    c ^= 28;
                    break;
                case  2:
                    c ^= 32;
                    break;
                case  3:
                    c ^= 68;
                    break;
                default:
                    c ^= 80;
                    break;
            }
            data1[i] = c;
            if (size <= i + 1) {
                int index = 1;
                names[index] = new String(data1).intern();
                break;
            }
        }
    }

    /**
     * If both names were equal, HashSet would keep only one, leaving the set with a single
     * element.
     */
    KeySet() {
        add(names[0]);
        add(names[1]);
    }
}

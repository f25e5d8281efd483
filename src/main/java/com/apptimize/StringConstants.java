/*
 * Decodes two public tables of strings, with 28 and 17 entries, once when the class loads, using a
 * five-value XOR key that differs from SamplingState's. Both arrays are public, non-final and
 * shared, so any code can read or replace their entries.
 */
package com.apptimize;

public class StringConstants {
    public static String[] strings;
    public static String[] partialStrings;

    static {
        strings = decodeAll(new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        });
        partialStrings = decodeAll(new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        });
    }

    // Each character is XOR-ed with a five-value key that repeats by position.
    private static String[] decodeAll(String[] encoded) {
        // Overwrites each slot of the passed array and returns that same array. Results are
        // interned, so equal strings share one instance.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key cycles every five character positions.
                switch (i % 5) {
                    case 0:
                        key = 32;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }
}

/*
 * A map that describes a view class. It holds the normalized class name under a fixed key and,
 * when extraValue is non-null, that value under extraKey. The fixed key is built once in the
 * static block by XORing each character with a key chosen by its position modulo 5.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewClassMap extends HashMap<String, Object> {
    final Class viewClass;
    final Integer extraValue;
    final String extraKey;

    ViewClassMap(Class viewClass, Integer extraValue, String extraKey) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;
        // The class entry is put during construction, so every instance carries it from the start;
        // a null extraValue adds no second entry.
        this.put(viewClassKey, StringUtil.normalize(this.viewClass.getName()));
        if (this.extraValue != null) {
            this.put(this.extraKey, this.extraValue);
        }
    }

    private static final String viewClassKey;
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            switch (index % 5) {
                case 0: chars[index] ^= (char)64; break;
                case 1: chars[index] ^= (char)54; break;
                case 2: chars[index] ^= (char)33; break;
                case 3: chars[index] ^= (char)106; break;
                default: chars[index] ^= (char)48; break;
            }
        }
        viewClassKey = new String(chars).intern();
    }
}

/*
 * A JSON object holding a bitmap drawable's intrinsic width and height under two keys from a
 * static table. The drawable and its listener are kept as fields. The table is filled by a
 * two-state loop: it stores the current key in the next slot, resets it, and XORs its characters
 * with five values chosen by position modulo 5.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class BitmapSizeJson extends JSONObject {

    final BitmapDrawable bmp;
    final Listener bitmapHost;

    BitmapSizeJson(Listener bitmapHost, BitmapDrawable bmp) throws JSONException {
        this.bitmapHost = bitmapHost;
        this.bmp = bmp;
        // Width goes under slot 1 and height under slot 0. A `JSONException` from `put` propagates
        // out of the constructor.
        put(strings[1], bmp.getIntrinsicWidth());
        put(strings[0], bmp.getIntrinsicHeight());
    }

    private static final String[] strings;
    static {
        String[] s = new String[2];
        String key = "";
        int sp = -1;
        while (true) {
            switch (sp) {
            
case 0:
 s[1] = key;
                // State 0 fills slot 1 and ends the loop, so only the key for slot 1 passes
                // through the character transform.
                sp = -2;
                break;
    
            default:
                s[0] = key;
                key = "";
                sp = 0;
                break;
    
            }
            if (sp == -2) {
                break;
            }
            char[] chars = key.toCharArray();
            boolean cont = chars.length > 0;
            for (int i = 0; cont; i++) {
                switch (i % 5) {
            
case 0:
 chars[i] = (char) (chars[i] ^ 46);
                    break;
    
case 1:
 chars[i] = (char) (chars[i] ^ 107);
                    break;
    
case 2:
 chars[i] = (char) (chars[i] ^ 102);
                    break;
    
case 3:
 chars[i] = (char) (chars[i] ^ 13);
                    break;
    
                default:
                    chars[i] = (char) (chars[i] ^ 71);
                    break;
    
                }
                cont = i < chars.length - 1;
            }
            key = new String(chars).intern();
        }
        strings = s;
    }
}

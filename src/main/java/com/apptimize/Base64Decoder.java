package com.apptimize;

import android.util.Base64;

final class Base64Decoder {
    static byte[] decode(String content) {
        return Base64.decode(content, Base64.DEFAULT);
    }
}

package com.apptimize;

import android.util.Base64;

/**
 * Decodes the base64 blobs embedded in the code (the hook engine's dex and libraries).
 */
class BlobDecoder {
    static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}

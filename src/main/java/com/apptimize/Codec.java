/*
 * Map checksums are made order-independent: each entry becomes a string, the strings are sorted,
 * and Adler-32 runs over the list's UTF-8 text. Socket frames are UTF-8 text gzipped in one piece.
 * Decoding drains the gzip stream in 8 KB chunks.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Checksums over order-independent encodings, and the gzip frame codec of the socket.
class Codec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static byte[] encode(Set<?> set) {
        List<String> items = new ArrayList<String>();
        for (Object item : set) {
            items.add(String.valueOf(item));
        }
        // Sorting makes the bytes equal for equal sets, whatever their iteration order; for
        // example, {b=2, a=1} and {a=1, b=2} both encode as [a=1, b=2].
        Collections.sort(items);
        return items.toString().getBytes(UTF8);
    }

    static byte[] serialize(Map<?, ?> map) {
        return encode(map.entrySet());
    }

    static void update(Adler32 checksum, byte[] bytes) {
        checksum.update(bytes, 0, bytes.length);
    }

    static long hash(Map<?, ?> map) {
        Adler32 checksum = new Adler32();
        update(checksum, serialize(map));
        return checksum.getValue();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // Arguments go into a Bundle: what is not Serializable travels as its text.
    static void sanitize(Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && !(args[i] instanceof Serializable)) {
                // Null stays null; a non-Serializable argument is replaced in place, so the
                // caller's own array is changed.
                args[i] = String.valueOf(args[i]);
            }
        }
    }

    static byte[] encode(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(out);
        zip.write(text.getBytes(UTF8));
        // Closing, not just flushing, is needed so the gzip trailer is written before the bytes
        // are taken.
        zip.close();
        return out.toByteArray();
    }

    static String decode(byte[] data) throws IOException {
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(data))), UTF8);
    }
}

package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * Small conversions for diagnostics and stored settings.
 */
class JsonConverter {
    // The throwable and its frames, for an event's detail.
    static JSONArray convert(Throwable throwable) {
        JSONArray result = new JSONArray();
        result.put(String.valueOf(throwable));
        for (StackTraceElement element : throwable.getStackTrace()) {
            result.put(element.toString());
        }
        return result;
    }

    // The file's trimmed text, or null when it is absent or unreadable.
    static String readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return new String(Codec.readAll(in), "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

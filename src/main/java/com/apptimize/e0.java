package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;

/**
 * Paths and reading of the run records, kept in their own folder of the app's files.
 */
public class e0 {
    public static File a(Context context) {
        File folder = new File(context.getFilesDir(), e0.class.getName());
        folder.mkdirs();
        return folder;
    }

    public static File a(Context context, String name) {
        return new File(a(context), name);
    }

    // Reads a record and keeps it.
    public static ig a(Context context, pm host, String name) {
        return read(a(context, name), false);
    }

    // Reads a record once: it is deleted after reading.
    public static ig b(Context context, pm host, String name) {
        return read(a(context, name), true);
    }

    private static ig read(File file, boolean consume) {
        String text = JsonConverter.readFile(file);
        if (text == null) {
            return null;
        }
        ig record = new ig(new Date(file.lastModified()), text);
        if (consume) {
            file.delete();
        }
        return record;
    }
}

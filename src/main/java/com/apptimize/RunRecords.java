package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;

/**
 * Paths and reading of the run records, kept in their own folder of the app's files.
 */
public class RunRecords {
    // The folder name that records already written are kept under.
    private static final String FOLDER = "com.apptimize.e0";

    public static File getFolder(Context context) {
        File folder = new File(context.getFilesDir(), FOLDER);
        folder.mkdirs();
        return folder;
    }

    public static File getFile(Context context, String name) {
        return new File(getFolder(context), name);
    }

    // Reads a record and keeps it.
    public static RunRecord read(Context context, GuardHost host, String name) {
        return read(getFile(context, name), false);
    }

    // Reads a record once: it is deleted after reading.
    public static RunRecord take(Context context, GuardHost host, String name) {
        return read(getFile(context, name), true);
    }

    private static RunRecord read(File file, boolean consume) {
        String text = JsonConverter.readFile(file);
        if (text == null) {
            return null;
        }
        RunRecord record = new RunRecord(new Date(file.lastModified()), text);
        if (consume) {
            file.delete();
        }
        return record;
    }
}

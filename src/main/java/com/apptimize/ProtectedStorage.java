package com.apptimize;

import android.content.Context;

import java.io.File;

/**
 * The files folder of device-protected storage.
 */
public class ProtectedStorage {
    public static File getFilesDir(Context context) {
        return context.createDeviceProtectedStorageContext().getFilesDir();
    }
}

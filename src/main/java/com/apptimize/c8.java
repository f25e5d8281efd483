package com.apptimize;

import android.content.Context;

import java.io.File;

/**
 * The files folder of device-protected storage.
 */
public class c8 {
    public static File g(Context context) {
        return context.createDeviceProtectedStorageContext().getFilesDir();
    }
}

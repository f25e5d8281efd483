package com.apptimize;

import android.os.Build;

/**
 * Whether the guard's settings live in device-protected storage.
 */
public class jp {
    public static final boolean d = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
}

package com.apptimize;

import android.os.Build;

/**
 * Whether the guard's settings live in device-protected storage.
 */
public class GuardSettingsLocation {
    public static final boolean DEVICE_PROTECTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
}

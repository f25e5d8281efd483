package com.apptimize;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's id as the device lists name it (stable, derived from the build fingerprint; usable in
 * file names), and throwable descriptions.
 */
public class DeviceListId {
    public static String get() {
        return UUID.nameUUIDFromBytes(Build.FINGERPRINT.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String describe(Throwable throwable) {
        return String.valueOf(throwable);
    }
}

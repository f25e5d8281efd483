/*
 * Static helpers for threads, process state, the device ABI and activity visibility. findActivity
 * reads private ActivityThread fields by reflection and yields null whenever that lookup fails.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.Map;

class AppUtils {
    static final String TAG = AppUtils.class.getSimpleName();

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // True when this process runs in the foreground.
    static boolean isActivityFocused(Application app) {
        // getMyMemoryState fills in the calling process's importance, which is then compared to
        // the foreground level.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    // The resumed activity, read from the ActivityThread's records; null when none is found.
    static Activity findActivity(Application app) {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field records = threadClass.getDeclaredField("mActivities");
            records.setAccessible(true);
            // When several records are unpaused, the first in the map's iteration order wins.
            for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a field missing on this Android version, is logged
            // at debug level and falls through to null.
            Logger.debug(TAG, String.valueOf(e));
        }
        return null;
    }

    static void tagThreadForTraffic() {
        // A fixed tag from the class name's hash groups this thread's network traffic in traffic
        // statistics.
        TrafficStats.setThreadStatsTag(TAG.hashCode());
    }

    static String getAbi() {
        // The device's preferred ABI, falling back to CPU_ABI when the supported list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    static boolean isArmOnly() {
        // Matches both armeabi and armeabi-v7a.
        return getAbi().startsWith("armeabi");
    }

    static boolean isX86Abi() {
        return getAbi().equals("x86");
    }

    static boolean isArm64Abi() {
        return getAbi().equals("arm64-v8a");
    }

    static boolean isX86_64Abi() {
        return getAbi().equals("x86_64");
    }

    // Under restrictToVisible only an activity whose window is shown is tracked.
    static boolean isExplicitlyEnabled(Activity activity) {
        Window window = activity.getWindow();
        // A missing window counts as not shown.
        return window != null && window.getDecorView().getVisibility() == View.VISIBLE;
    }
}

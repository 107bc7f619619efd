/*
 * Reports device facts: a memory level computed once from the activity manager and kept in a
 * static field, the API level as a string, and the display metrics. readMemoryLevel has to run
 * before getMemoryLevel gives anything else; until then, or when no activity manager is available,
 * the level stays UNKNOWN.
 */
package com.netflix.mediaclient.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/** Device information. */
public final class DeviceUtils {
    private static String memoryLevel = "UNKNOWN";

    private DeviceUtils() {
    }

    /** Reads the device's memory once, at platform start. */
    public static void readMemoryLevel(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Shifting by 30 divides the byte count by 2^30 and drops the fraction: 3.5 GiB gives 3,
        // so MEDIUM, and 1.9 GiB gives 1, so LOW.
        long gigabytes = info.totalMem >> 30;
        memoryLevel = gigabytes < 2 ? "LOW" : gigabytes < 4 ? "MEDIUM" : "HIGH";
    }

    /** The device's memory level. */
    public static String getMemoryLevel() {
        return memoryLevel;
    }

    /** The Android API level. */
    public static String getAndroidApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources resources = context.getResources();
        // Null when the context has no resources, so callers must check the result.
        return resources == null ? null : resources.getDisplayMetrics();
    }
}

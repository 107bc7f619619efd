/*
 * Reads this app's own PackageInfo from the package manager on every call, with no caching, and
 * takes the install time, update time or version name from it. A failed lookup yields 0 or null
 * instead of an exception.
 */
package com.netflix.mediaclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's package information. */
public final class PackageUtils {
    private PackageUtils() {
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package becomes null, which each getter turns into its own fallback value.
            return null;
        }
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = info(context);
        // 0 means unknown; a real install time is milliseconds since the epoch.
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /** The app's version name. */
    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? null : info.versionName;
    }
}

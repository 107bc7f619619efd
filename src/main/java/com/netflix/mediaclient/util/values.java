package com.netflix.mediaclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's package information. */
public final class values {
    private values() {
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long AuthFailureError(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long values(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /** The app's version name. */
    public static String NetworkError(Context context) {
        PackageInfo info = info(context);
        return info == null ? null : info.versionName;
    }
}

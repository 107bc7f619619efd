/*
 * Gives crash reports the app's version name from PackageUtils, which is null when the package
 * lookup fails.
 */
package com.netflix.nfgsdk.internal.c;

import android.content.Context;

/** Crash-reporter settings. */
public final class CrashReporterSettings {
    private CrashReporterSettings() {
    }

    /** The app version the crash reports name. */
    public static String getAppVersion(Context context) {
        return com.netflix.mediaclient.util.PackageUtils.getVersionName(context);
    }
}

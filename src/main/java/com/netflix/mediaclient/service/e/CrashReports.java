/*
 * Works with CrashCatcher through one preferences file: the catcher writes the crash text and time
 * under the keys defined here, and takePreviousCrash reads them on the next run and then wipes the
 * file. Handled exceptions only go to the log under the tag "nf_crash".
 */
package com.netflix.mediaclient.service.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.netflix.mediaclient.service.user.PreviousCrash;

/** Crashes and handled exceptions: installs the crash catcher, records handled ones, reads the previous run's crash. */
public final class CrashReports {
    public static final String FILE = "nf_crash";
    public static final String CRASH = "crash";
    public static final String TIME = "time";

    private CrashReports() {
    }

    /** Installs the crash catcher; the handler in place before it still runs after it. */
    public static void installCrashCatcher(com.netflix.mediaclient.service.e.d.CrashCatcher catcher) {
        catcher.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(catcher);
    }

    public static void logHandledException(Throwable throwable) {
        com.netflix.mediaclient.b.SdkLog.e("nf_crash", throwable, "handled exception");
    }

    /** The crash the previous run left, read once: the next read finds none. */
    public static PreviousCrash takePreviousCrash(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // With no crash kept, the text is null and the time is 0.
        PreviousCrash crash = new PreviousCrash(prefs.getString(CRASH, null), prefs.getLong(TIME, 0));
        prefs.edit().clear().commit();
        return crash;
    }
}

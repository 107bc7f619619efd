/*
 * Installed by CrashReports as the default handler. On an uncaught exception it records the thread
 * name, the stack trace and the time, then calls the handler that was in place before it.
 */
package com.netflix.mediaclient.service.e.d;

import android.content.Context;

import com.netflix.mediaclient.service.e.CrashReports;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The crash catcher: keeps an uncaught exception for the next run, then hands it on. */
public final class CrashCatcher implements Thread.UncaughtExceptionHandler {
    private final Context context;
    public Thread.UncaughtExceptionHandler previous;

    public CrashCatcher(Context context) {
        // Keeps the application context, so no activity is held for the life of the process.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        // commit writes synchronously, so the record is on disk before the previous handler runs.
        context.getSharedPreferences(CrashReports.FILE, Context.MODE_PRIVATE).edit()
                .putString(CrashReports.CRASH, "thread=" + thread.getName() + " " + trace)
                .putLong(CrashReports.TIME, System.currentTimeMillis())
                .commit();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}

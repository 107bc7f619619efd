package com.netflix.mediaclient.service.e.d;

import android.content.Context;

import com.netflix.mediaclient.service.e.Request$ResourceLocationType;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The crash catcher: keeps an uncaught exception for the next run, then hands it on. */
public final class NetworkError implements Thread.UncaughtExceptionHandler {
    private final Context context;
    public Thread.UncaughtExceptionHandler previous;

    public NetworkError(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        context.getSharedPreferences(Request$ResourceLocationType.FILE, Context.MODE_PRIVATE).edit()
                .putString(Request$ResourceLocationType.CRASH, "thread=" + thread.getName() + " " + trace)
                .putLong(Request$ResourceLocationType.TIME, System.currentTimeMillis())
                .commit();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}

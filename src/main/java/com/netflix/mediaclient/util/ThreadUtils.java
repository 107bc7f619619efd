/*
 * Exposes a Handler bound to the main looper, created when the class loads, for posting work to
 * the main thread, and a check that compares the calling thread's looper with the main one.
 */
package com.netflix.mediaclient.util;

import android.os.Handler;
import android.os.Looper;

/** Main-thread helpers. */
public final class ThreadUtils {
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Marks an entry point that may run on any thread; it checks nothing. */
    public static void anyThread() {
    }

    /** On the main thread. */
    public static boolean isMainThread() {
        // A thread without a looper gets null here, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

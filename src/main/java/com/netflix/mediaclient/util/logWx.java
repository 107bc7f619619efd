package com.netflix.mediaclient.util;

import android.os.Handler;
import android.os.Looper;

/** Main-thread helpers. */
public final class logWx {
    public static final Handler NetworkError = new Handler(Looper.getMainLooper());

    private logWx() {
    }

    /** Marks an entry point that may run on any thread; it checks nothing. */
    public static void valueOf() {
    }

    /** On the main thread. */
    public static boolean values() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

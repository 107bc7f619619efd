/*
 * Wraps the private preference file named nfxpref: reads go straight to the file, while putLong
 * and putString stage values on one shared editor that only commit writes out. The staged editor
 * is static state guarded by the class lock, and reads do not see staged values until commit has
 * run.
 */
package com.netflix.mediaclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences. Writes are collected and stored together by {@link #commit(Context)}.
 */
public final class PreferenceUtils {
    /**
     * Null while nothing is staged; the first put after a commit creates it, and commit clears it.
     */
    private static SharedPreferences.Editor pending;

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("nfxpref", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static synchronized void putLong(Context context, String key, long value) {
        editor(context).putLong(key, value);
    }

    public static synchronized void putString(Context context, String key, String value) {
        editor(context).putString(key, value);
    }

    /** Stores the collected writes. */
    public static synchronized void commit(Context context) {
        if (pending != null) {
            // commit writes synchronously on the calling thread; clearing pending afterwards makes
            // the next put start a fresh editor.
            pending.commit();
            pending = null;
        }
    }

    /**
     * Not synchronized itself; it relies on putLong and putString holding the class lock when they
     * call it.
     */
    private static SharedPreferences.Editor editor(Context context) {
        if (pending == null) {
            pending = prefs(context).edit();
        }
        return pending;
    }
}

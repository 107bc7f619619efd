/*
 * The static helpers format a message only when arguments are given, then pass it to the matching
 * Log level. getAppLanguage lazily creates one process-wide AppLanguage from the application
 * context. That object caches the device's first locale until reset is called.
 */
package com.netflix.mediaclient.b;

import android.content.Context;
import android.util.Log;

/**
 * Log facade over android.util.Log. A message with arguments is formatted with String.format.
 * Also gives the app's language holder.
 */
public final class SdkLog {
    /**
     * Created once under the class lock and shared by the whole process.
     */
    private static AppLanguage language;

    private SdkLog() {
    }

    public static void v(String tag, String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void e(String tag, Throwable throwable, String message, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    public static synchronized AppLanguage getAppLanguage(Context context) {
        if (language == null) {
            // The application context is kept rather than the given one, so a passed activity is
            // not retained by this static field.
            language = new AppLanguage(context.getApplicationContext());
        }
        return language;
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is used verbatim, so a literal percent sign passes through
        // unformatted. With arguments, "url=%s" and "x" give "url=x".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    /** The app's language: the device's, taken on first use and kept until reset. */
    public static final class AppLanguage {
        private final Context context;
        private Language current;

        AppLanguage(Context context) {
            this.context = context;
        }

        public synchronized Language getLanguage() {
            if (current == null) {
                // Takes index 0 of the configuration's locale list, the user's top preference.
                current = new Language(context.getResources().getConfiguration().getLocales().get(0));
            }
            return current;
        }

        /** Forgets the kept language, so the next read takes the device's again. */
        public synchronized void reset() {
            current = null;
        }
    }

    public static final class Language {
        private final java.util.Locale locale;

        Language(java.util.Locale locale) {
            this.locale = locale;
        }

        /** The language tag, e.g. "en-US". */
        public String getLanguageTag() {
            return locale.toLanguageTag();
        }
    }
}

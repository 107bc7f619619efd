/*
 * Defines what a crash reporter offers: recording handled exceptions and breadcrumbs, and setting
 * itself up and giving its config from an Android context.
 */
package com.netflix.mediaclient.service.c;

import android.content.Context;

import com.netflix.android.api.common.CrashReporterConfig;

/** The crash reporter. */
public interface CrashReporter {
    /** A handled exception. */
    void logHandledException(Throwable throwable);

    CrashReporterConfig getConfig(Context context);

    /** A breadcrumb. */
    void leaveBreadcrumb(String breadcrumb);

    /** Builds the config. */
    void buildConfig(Context context);

    /** Sets the reporter up. */
    void init(Context context);
}

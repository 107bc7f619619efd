package com.netflix.mediaclient.service.c;

import android.content.Context;

import com.netflix.android.api.common.CrashReporterConfig;

/** The crash reporter. */
public interface JSONException {
    /** A handled exception. */
    void AuthFailureError(Throwable throwable);

    CrashReporterConfig JSONException(Context context);

    /** A breadcrumb. */
    void JSONException(String breadcrumb);

    /** Builds the config. */
    void valueOf(Context context);

    /** Sets the reporter up. */
    void values(Context context);
}

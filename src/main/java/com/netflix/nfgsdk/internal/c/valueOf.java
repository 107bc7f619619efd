package com.netflix.nfgsdk.internal.c;

import android.content.Context;

/** Crash-reporter settings. */
public final class valueOf {
    private valueOf() {
    }

    /** The app version the crash reports name. */
    public static String AuthFailureError(Context context) {
        return com.netflix.mediaclient.util.PackageUtils.getVersionName(context);
    }
}

package com.netflix.nfgsdk.internal;

import android.content.Context;

/**
 * The SDK's early start, before the platform exists: it keeps the game's application context for
 * the SDK's parts that are built without one (the cloud-save requests).
 */
public final class JSONException {
    public static final JSONException AuthFailureError = new JSONException();

    private volatile Context appContext;

    private JSONException() {
    }

    public void JSONException(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context values() {
        return appContext;
    }
}

package com.netflix.mediaclient.service.configuration.esn;

import android.os.Build;

/** The device's name for its ESN: maker and model. */
public final class JSONException {
    private JSONException() {
    }

    public static String NetworkError() {
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
    }
}

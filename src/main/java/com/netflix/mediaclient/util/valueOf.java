package com.netflix.mediaclient.util;

import android.content.Context;
import android.net.NetworkInfo;

/** Connectivity checks, as in {@link KeyDerivationParameters}. */
public final class valueOf {
    public enum JSONException {
        wifi,
        mobile,
        wired
    }

    private valueOf() {
    }

    public static NetworkInfo valueOf(Context context) {
        return KeyDerivationParameters.getNetworkInfo(context);
    }

    public static boolean values(Context context) {
        return KeyDerivationParameters.isNetworkConnected(context);
    }
}

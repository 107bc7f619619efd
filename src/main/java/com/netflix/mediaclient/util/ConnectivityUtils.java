/*
 * Static connectivity checks that pass the context straight to KeyDerivationParameters and return
 * its answer unchanged, with a NetworkType enum for wifi, mobile and wired links; the private
 * constructor keeps the class from being created.
 */
package com.netflix.mediaclient.util;

import android.content.Context;
import android.net.NetworkInfo;

/** Connectivity checks, as in {@link KeyDerivationParameters}. */
public final class ConnectivityUtils {
    public enum NetworkType {
        wifi,
        mobile,
        wired
    }

    private ConnectivityUtils() {
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        return KeyDerivationParameters.getNetworkInfo(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return KeyDerivationParameters.isNetworkConnected(context);
    }
}

/*
 * Joins the Build maker and model with "_" and turns spaces into "_": "M" and "A 1" give "M_A_1".
 */
package com.netflix.mediaclient.service.configuration.esn;

import android.os.Build;

/** The device's name for its ESN: maker and model. */
public final class EsnUtils {
    private EsnUtils() {
    }

    public static String getDeviceModel() {
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
    }
}

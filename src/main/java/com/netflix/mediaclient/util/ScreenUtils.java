/*
 * Decides whether the device is a tablet from the configuration's smallest width, which does not
 * change with rotation: 599 dp counts as a phone and 600 dp as a tablet.
 */
package com.netflix.mediaclient.util;

import android.content.Context;

/** Screen checks. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** A tablet: the smallest screen width is 600 dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}

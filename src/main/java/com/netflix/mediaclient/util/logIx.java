package com.netflix.mediaclient.util;

import android.content.Context;

/** Screen checks. */
public final class logIx {
    private logIx() {
    }

    /** A tablet: the smallest screen width is 600 dp or more. */
    public static boolean values(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}

package com.netflix.nfgsdk.internal;

import android.content.Context;

import com.netflix.cl.Logger;
import com.netflix.cl.model.context.game.GameTextLocale;

/**
 * The SDK's early start, before the platform exists: the client log gets the device's text locale
 * until the game sets its own with setLocale.
 */
public final class JSONException {
    public static final JSONException AuthFailureError = new JSONException();

    private JSONException() {
    }

    public void JSONException(Context context) {
        Logger.INSTANCE.addContext(new GameTextLocale(context.getResources().getConfiguration().getLocales().get(0).toString()));
    }
}

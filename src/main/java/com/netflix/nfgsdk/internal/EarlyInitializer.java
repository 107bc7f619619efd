/*
 * A singleton whose init adds a GameTextLocale context to the client log. It uses the first entry
 * of the configuration's locale list, the user's top preference, in its string form such as en_US.
 */
package com.netflix.nfgsdk.internal;

import android.content.Context;

import com.netflix.cl.Logger;
import com.netflix.cl.model.context.game.GameTextLocale;

/**
 * The SDK's early start, before the platform exists: the client log gets the device's text locale
 * until the game sets its own with setLocale.
 */
public final class EarlyInitializer {
    public static final EarlyInitializer INSTANCE = new EarlyInitializer();

    private EarlyInitializer() {
    }

    public void init(Context context) {
        Logger.INSTANCE.addContext(new GameTextLocale(context.getResources().getConfiguration().getLocales().get(0).toString()));
    }
}

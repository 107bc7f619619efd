/*
 * Implements the platform's client context for a game activity. It keeps only the activity's
 * application context, so the activity itself is not held, and creates one UI host per instance
 * that every getUiHost call returns.
 */
package com.netflix.nfgsdk.internal;

import android.app.Activity;
import android.content.Context;

/** The game's side of the SDK: its app context and the UI host for its activity. */
public class GameAppContext implements PlatformClientContext {
    private final Context appContext;
    private final NetflixUiHost uiHost;

    public GameAppContext(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.uiHost = new com.netflix.mediaclient.ui.NetflixUiHostImpl();
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public NetflixUiHost getUiHost() {
        return uiHost;
    }

    /** The game names no client type of its own. */
    @Override
    public String getClientType() {
        return null;
    }
}

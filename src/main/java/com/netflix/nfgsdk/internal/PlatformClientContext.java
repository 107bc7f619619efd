/*
 * GameAppContext implements it for a game, returning the application context, its own UI host and
 * a null client type.
 */
package com.netflix.nfgsdk.internal;

import android.content.Context;

/** What the platform is given by its host: the app context, the UI host and the client type. */
public interface PlatformClientContext {
    Context getContext();

    NetflixUiHost getUiHost();

    /** The client type sent to the server, or null for the SDK's default. */
    String getClientType();
}

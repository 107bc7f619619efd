package com.netflix.mediaclient.service;

/** The SDK's platform: its agents and their init. */
public interface NetflixPlatform {
    /** Starts init, once. */
    void AuthFailureError();

    /** Adds an init callback; after init it is answered at once. */
    void JSONException(ParseError callback);

    /** Init finished with success. */
    boolean NetworkError();

    /** The service manager. */
    valueOf values();
}

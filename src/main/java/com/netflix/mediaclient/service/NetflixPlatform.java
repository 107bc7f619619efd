package com.netflix.mediaclient.service;

/** The SDK's platform: its agents and their init. */
public interface NetflixPlatform {
    /** Starts init, once. */
    void init();

    /** Adds an init callback; after init it is answered at once. */
    void addInitCallback(InitCallback callback);

    /** Init finished with success. */
    boolean isReady();

    /** The service manager. */
    ServiceManager getServiceManager();
}

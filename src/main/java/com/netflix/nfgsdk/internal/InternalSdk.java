/*
 * Parts such as the cloud save depend on this interface rather than on a concrete SDK class, and
 * use the platform for init callbacks and the app context for storage.
 */
package com.netflix.nfgsdk.internal;

import com.netflix.mediaclient.service.NetflixPlatform;

/**
 * The SDK object as its parts see it: the platform, the game's context and handled-exception logging.
 */
public interface InternalSdk {
    NetflixPlatform getPlatform();

    GameAppContext getAppContext();

    void logHandledException(Throwable throwable);
}

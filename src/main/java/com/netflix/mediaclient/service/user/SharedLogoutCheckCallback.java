/*
 * Receives whether a shared logout is due; UserAgentCallbacks posts it on the handler.
 */
package com.netflix.mediaclient.service.user;

/** The result of the shared-logout check. */
public interface SharedLogoutCheckCallback {
    void onSharedLogoutCheckDone(boolean logout);
}

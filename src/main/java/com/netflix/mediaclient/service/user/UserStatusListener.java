/*
 * Told of user changes; UserStatusNotifier calls these on the handler.
 */
package com.netflix.mediaclient.service.user;

/** Told of sign-in, sign-out and profile changes. */
public interface UserStatusListener {
    void onLogin();

    void onLogout(UserAgent.LogoutReason reason);

    void onProfileChange(boolean changed);
}

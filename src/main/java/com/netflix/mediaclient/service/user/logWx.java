package com.netflix.mediaclient.service.user;

import android.os.Handler;

import java.util.Collection;

/** Tells the user status listeners, on the handler. */
public final class logWx {
    private logWx() {
    }

    /** Signed in. */
    public static void NetworkError(Handler handler, Collection<UserStatusListener> listeners) {
        handler.post(() -> listeners.forEach(UserStatusListener::onLogin));
    }

    /** Signed out. */
    public static void NetworkError(Handler handler, Collection<UserStatusListener> listeners, UserAgent.LogoutReason reason) {
        handler.post(() -> listeners.forEach(l -> l.onLogout(reason)));
    }

    /** A profile was selected; changed when it is another one than before. */
    public static void values(Handler handler, Collection<UserStatusListener> listeners, boolean changed) {
        handler.post(() -> listeners.forEach(l -> l.onProfileChange(changed)));
    }
}

/*
 * Each method posts one task to the handler that calls every listener in turn, so listeners run on
 * the handler's thread and never inside the caller.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

import java.util.Collection;

/** Tells the user status listeners, on the handler. */
public final class UserStatusNotifier {
    private UserStatusNotifier() {
    }

    /** Signed in. */
    public static void notifyLogin(Handler handler, Collection<UserStatusListener> listeners) {
        // The collection is walked when the task runs, not when it is posted, so listeners added
        // or removed meanwhile are seen as they stand then.
        handler.post(() -> listeners.forEach(UserStatusListener::onLogin));
    }

    /** Signed out. */
    public static void notifyLogout(Handler handler, Collection<UserStatusListener> listeners, UserAgent.LogoutReason reason) {
        handler.post(() -> listeners.forEach(l -> l.onLogout(reason)));
    }

    /** A profile was selected; changed when it is another one than before. */
    public static void notifyProfileChange(Handler handler, Collection<UserStatusListener> listeners, boolean changed) {
        handler.post(() -> listeners.forEach(l -> l.onProfileChange(changed)));
    }
}

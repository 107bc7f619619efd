/*
 * Static helpers the flows share. answer posts a result to a callback on the handler. The
 * shared-logout pair compares a logout in the shared store with this app's saved serviced time and
 * posts the outcome.
 */
package com.netflix.mediaclient.service.user;

import android.content.Context;
import android.os.Handler;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

/** Answers to the user agent's callers, and the shared-logout decision. */
public final class UserAgentCallbacks {
    private UserAgentCallbacks() {
    }

    /** Answers the callback, if any, on the handler. */
    public static void answer(Handler handler, Status status, UserProfile profile, UserAgentCallback callback) {
        // A null callback means nobody waits, and nothing is posted.
        if (callback != null) {
            handler.post(() -> callback.onResult(status, profile));
        }
    }

    /**
     * A logout written to the shared store calls for a shared logout when it is newer than the last
     * time this app serviced logouts (its last sign-in).
     */
    public static boolean isSharedLogoutDue(Context context, NgpStoreApi.LogoutStoreBlob blob) {
        // With no saved time the default 0 counts, so any blob with a positive time is due; blob
        // time 5000 against saved 4000 is due, 4000 against 4000 is not.
        return blob != null && blob.time > com.netflix.mediaclient.util.PreferenceUtils.getLong(context, "pref_ngp_logout_serviced_time", 0L);
    }

    public static void answerSharedLogoutCheck(Handler handler, boolean logout, SharedLogoutCheckCallback callback) {
        // Posted without a null check, so the callback must not be null.
        handler.post(() -> callback.onSharedLogoutCheckDone(logout));
    }
}

/*
 * Builds the SDK state reported to the game from the user agent's profile guid and user state
 * name, and logs the game's launch intent as a debug event. nextState returns the previous object
 * itself when nothing differs, so a reference comparison tells whether the state changed.
 */
package com.netflix.nfgsdk.internal;

import android.content.Intent;

import com.netflix.android.api.netflixsdk.NetflixSdkState;
import com.netflix.cl.Logger;
import com.netflix.cl.model.event.discrete.DebugEvent;
import com.netflix.mediaclient.service.user.UserAgent;

import org.json.JSONObject;

import java.util.Objects;

/** The SDK state handed to the game, and the game's launch intent. */
public final class SdkStateUtil {
    private SdkStateUtil() {
    }

    /** The state from the user agent: the previous one when neither the profile nor the user state changed. */
    public static NetflixSdkState nextState(UserAgent userAgent, NetflixSdkState previous) {
        UserAgent.UserState userState = userAgent.getUserState();
        // A null user state becomes a null name, which Objects.equals matches against a previous
        // null.
        NetflixSdkState state = new NetflixSdkState(userAgent.getCurrentProfileGuid(), userState == null ? null : userState.name());
        // previous must not be null. For example, the same guid and the same state name return
        // previous itself, while a switch to another profile returns the new object.
        if (Objects.equals(state.getCurrentProfileGuid(), previous.getCurrentProfileGuid())
                && Objects.equals(state.getUserState(), previous.getUserState())) {
            return previous;
        }
        return state;
    }

    /** Logs how the game was launched (its action and link) once the SDK has started. */
    public static void logLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Logger.INSTANCE.logEvent(new DebugEvent(new JSONObject().put("type", "launch")
                    .put("action", intent.getAction()).put("data", intent.getDataString())));
        } catch (org.json.JSONException e) {
            // A JSON failure is logged and swallowed, so launch logging never breaks the caller.
            com.netflix.mediaclient.b.SdkLog.e("nf_nfgSdk", e, "launch intent not logged");
        }
    }
}

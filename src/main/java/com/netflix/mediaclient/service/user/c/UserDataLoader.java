/*
 * Runs the start-up profile refresh and always reports success. With no credentials it answers OK
 * at once. Otherwise it captures the auth token and sends a "profiles" request through the MSL
 * agent. The request stores the returned array on the event sender before answering OK, and a
 * failure is logged and also answers OK. The event sender is both where credentials are read and
 * where the new profiles land.
 */
package com.netflix.mediaclient.service.user.c;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.EventSender;
import com.netflix.mediaclient.service.webclient.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's data at start: with a user signed in, the kept profiles are brought up to date
 * from the server (op "profiles"). Without a connection the kept ones stay; loading still succeeds.
 */
public final class UserDataLoader {
    private final com.netflix.mediaclient.service.ServiceManager serviceManager;
    private final EventSender eventSender;

    private UserDataLoader(com.netflix.mediaclient.service.ServiceManager serviceManager, EventSender eventSender) {
        this.serviceManager = serviceManager;
        this.eventSender = eventSender;
    }

    public static UserDataLoader create(com.netflix.mediaclient.service.ServiceManager serviceManager, EventSender eventSender) {
        return new UserDataLoader(serviceManager, eventSender);
    }

    /**
     * Every path here answers with CommonStatus.OK, so a caller cannot tell from the status
     * whether the profiles were refreshed.
     */
    public void load(UserDataLoadedCallback callback) {
        if (eventSender.getCredentials() == null) {
            callback.onUserDataLoaded(com.netflix.mediaclient.android.app.CommonStatus.OK);
            return;
        }
        // Read once and captured by the request, so body() sends the token held at load time even
        // if the credentials change before the request runs.
        String authToken = eventSender.getCredentials().authToken();
        serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class).sendRequest(new ServerRequest("profiles") {
            @Override
            protected void body(JSONObject body) throws JSONException {
                body.put("authToken", authToken);
            }

            @Override
            protected void onSuccess(JSONObject answer) throws JSONException {
                // A missing or non-array "profiles" field throws JSONException before the callback
                // runs. ServerRequest's delivery then calls onFailure, so the load still answers
                // OK.
                eventSender.setProfiles(answer.getJSONArray("profiles"));
                callback.onUserDataLoaded(com.netflix.mediaclient.android.app.CommonStatus.OK);
            }

            @Override
            protected void onFailure(Status status) {
                // Refusals and network failures alike are logged and swallowed, and the profiles
                // already on the event sender are left as they were.
                com.netflix.mediaclient.b.SdkLog.d("nf_userAgent", "profiles at start failed, kept ones stay: %s", status);
                callback.onUserDataLoaded(com.netflix.mediaclient.android.app.CommonStatus.OK);
            }
        });
    }
}

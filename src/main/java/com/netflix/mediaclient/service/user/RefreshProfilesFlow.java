/*
 * Sends the signed-in user's token as a "profiles" request and replaces the EventSender's profile
 * list with the answer's array. It then answers the callback with whatever profile is current
 * after that replacement. A refusal answers with the server's status and no profile.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.webclient.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Refreshes the profiles from the server, op "profiles"; answers with the current profile. */
public class RefreshProfilesFlow extends UserFlow {
    public RefreshProfilesFlow(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent) {
        super(handler, userAgent, mslAgent);
    }

    public void refresh(UserAgentCallback callback) {
        // Read when refresh is called; null when no credentials are held.
        String authToken = authToken();
        userAgent.sendRequest(new ServerRequest("profiles") {
            @Override
            protected void body(JSONObject body) throws JSONException {
                body.put("authToken", authToken);
            }

            @Override
            protected void onSuccess(JSONObject answer) throws JSONException {
                // Set before the answer is posted, so the callback sees the state after the
                // refresh.
                state().setProfiles(answer.getJSONArray("profiles"));
                UserAgentCallbacks.answer(handler, com.netflix.mediaclient.android.app.CommonStatus.OK, state().getCurrentProfile(), callback);
            }

            @Override
            protected void onFailure(Status status) {
                UserAgentCallbacks.answer(handler, status, null, callback);
            }
        });
    }
}

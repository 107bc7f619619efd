/*
 * Sends "selectProfile" with the signed-in user's token, the profile's guid and the PIN, and
 * leaves the PIN check to the server. On success it builds the profile from the answer and stores
 * the new token in both the CredentialStore and the MSL agent under the profile's id. Only then
 * does it make the profile current through the shared selected step; a refusal goes straight to
 * the callback.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.webclient.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selects a profile online, op "selectProfile": the server checks the PIN and gives the profile its
 * credentials (kept for web requests and MSL) and a gamer access token; the profile is activated.
 */
public class OnlineSelectProfileFlow extends SelectProfileFlow {
    public OnlineSelectProfileFlow(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent,
                com.netflix.mediaclient.service.e.LoggingAgent loggingAgent) {
        super(handler, userAgent, mslAgent, loggingAgent);
    }

    @Override
    void select(String pin, String profileId, UserAgentCallback callback) {
        // Read once when select is called and captured by the request; null when no user
        // credentials are held.
        String authToken = authToken();
        userAgent.sendRequest(new ServerRequest("selectProfile") {
            @Override
            protected void body(JSONObject body) throws JSONException {
                body.put("authToken", authToken).put("profileGuid", profileId).put("pin", pin);
            }

            @Override
            protected void onSuccess(JSONObject answer) throws JSONException {
                UserProfileImpl profile = new UserProfileImpl(answer.getJSONObject("profile"));
                profile.setGamerAccessToken(answer.getString("gamerToken"));
                // The credentials are kept before selected runs, so listeners told of the profile
                // change can already find them.
                CredentialStore.put(userAgent.getContext(), profileId, answer.getString("authToken"));
                mslAgent.putCredentials(profileId, answer.getString("authToken"));
                selected(profile, true, callback);
            }

            @Override
            protected void onFailure(Status status) {
                UserAgentCallbacks.answer(handler, status, null, callback);
            }
        });
    }
}

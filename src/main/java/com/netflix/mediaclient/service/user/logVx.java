package com.netflix.mediaclient.service.user;

import android.os.Handler;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.webclient.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Refreshes the profiles from the server, op "profiles"; answers with the current profile. */
public class logVx extends UserFlow {
    public logVx(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent) {
        super(handler, userAgent, mslAgent);
    }

    public void AuthFailureError(UserAgentCallback callback) {
        String authToken = authToken();
        userAgent.sendRequest(new ServerRequest("profiles") {
            @Override
            protected void body(JSONObject body) throws JSONException {
                body.put("authToken", authToken);
            }

            @Override
            protected void onSuccess(JSONObject answer) throws JSONException {
                state().setProfiles(answer.getJSONArray("profiles"));
                logE.NetworkError(handler, com.netflix.mediaclient.android.app.CommonStatus.OK, state().JSONException(), callback);
            }

            @Override
            protected void onFailure(Status status) {
                logE.NetworkError(handler, status, null, callback);
            }
        });
    }
}

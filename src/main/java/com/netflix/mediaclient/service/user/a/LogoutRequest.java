/*
 * Sends the user id, profile guid and user token as a "logout" request and reports back once with
 * the user id: OK on any successful answer whatever its content, or the failure status as given.
 */
package com.netflix.mediaclient.service.user.a;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.LogoutRequestData;
import com.netflix.mediaclient.service.webclient.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** The logout request, op "logout": the server forgets the user's credentials. */
public class LogoutRequest extends ServerRequest {
    public interface Callback {
        /** Told with the user id and the result. */
        void onLogoutRequestDone(String userId, Status status);
    }

    private final LogoutRequestData data;
    private final Callback callback;

    /**
     * Package-private, so only code in this package creates it.
     */
    LogoutRequest(LogoutRequestData data, Callback callback) {
        super("logout");
        this.data = data;
        this.callback = callback;
    }

    @Override
    protected void body(JSONObject body) throws JSONException {
        // A null profileGuid, meaning the whole account, or missing credentials leave that key
        // out, since JSONObject.put with a null value removes it.
        body.put("userId", data.userId).put("profileGuid", data.profileGuid)
                .put("authToken", data.credentials == null ? null : data.credentials.authToken());
    }

    @Override
    protected void onSuccess(JSONObject answer) {
        done(com.netflix.mediaclient.android.app.CommonStatus.OK);
    }

    @Override
    protected void onFailure(Status status) {
        done(status);
    }

    private void done(Status status) {
        // A null callback means the result is dropped.
        if (callback != null) {
            callback.onLogoutRequestDone(data.userId, status);
        }
    }
}

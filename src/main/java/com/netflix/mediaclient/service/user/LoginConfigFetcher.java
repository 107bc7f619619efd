/*
 * Fetches the sign-in configuration once and hands it out from a volatile field afterwards.
 * prefetch warms that field without a listener. fetch either answers at once from the field, or
 * sends the request and fills the field when the answer succeeds.
 */
package com.netflix.mediaclient.service.user;

import android.content.Context;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.webclient.ServerRequest;
import com.netflix.mediaclient.service.webclient.model.leafs.game.login.NgpLoginConfigurationResponse;

import org.json.JSONObject;

/**
 * Gets the sign-in configuration (the reCAPTCHA site key and timeout) from the server, op
 * "loginConfiguration", and keeps it once got.
 */
public class LoginConfigFetcher {
    private final com.netflix.mediaclient.service.msl.MslAgent mslAgent;
    /**
     * Written only on a successful answer, so a failed fetch leaves it null and the next fetch
     * sends the request again.
     */
    private volatile NgpLoginConfigurationResponse response;

    public LoginConfigFetcher(Context context, com.netflix.mediaclient.service.msl.MslAgent mslAgent) {
        this.mslAgent = mslAgent;
    }

    /** Gets it ahead, for a sign-in to come. */
    public void prefetch() {
        fetch(null);
    }

    public void fetch(UserAgent.NgpLoginConfigCallback callback) {
        // Read once into a local so the null check and the callback see the same value even if an
        // answer lands meanwhile; when it is set, the callback runs on the caller's thread.
        NgpLoginConfigurationResponse kept = response;
        if (kept != null) {
            if (callback != null) {
                callback.onLoginConfigSuccess(kept);
            }
            return;
        }
        // Two fetches made before the first answer both see null and each send a request; the
        // later answer replaces the kept one.
        mslAgent.sendRequest(new ServerRequest("loginConfiguration") {
            @Override
            protected void onSuccess(JSONObject answer) {
                JSONObject recaptcha = answer.optJSONObject("recaptchaConfiguration");
                // A missing recaptchaConfiguration gives a null RecaptchaConfiguration; a missing
                // timeoutMs gives 0 and a missing siteKey gives null.
                response = new NgpLoginConfigurationResponse(new NgpLoginConfigurationResponse.Result(
                        new NgpLoginConfigurationResponse.Data(new NgpLoginConfigurationResponse.AcquisitionLoginConfiguration(
                                recaptcha == null ? null : new NgpLoginConfigurationResponse.RecaptchaConfiguration(
                                        recaptcha.optString("siteKey", null), recaptcha.optInt("timeoutMs"))))));
                if (callback != null) {
                    callback.onLoginConfigSuccess(response);
                }
            }

            @Override
            protected void onFailure(Status status) {
                if (callback != null) {
                    callback.onLoginConfigFail(status);
                }
            }
        });
    }
}

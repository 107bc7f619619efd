/*
 * Sends the email, password and reCAPTCHA token as a "passwordSignIn" request. A good answer goes
 * through UserFlow.signedIn, which stores the user, its profiles and its credentials, before the
 * callback hears OK. A refusal passes the server's status on unchanged.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.webclient.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Password sign-in, op "passwordSignIn": email and password give the user and its profiles. */
public class PasswordSignInFlow extends UserFlow {
    public interface Callback {
        void onPasswordLoginComplete(Status status);
    }

    public PasswordSignInFlow(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent) {
        super(handler, userAgent, mslAgent);
    }

    public void signIn(LoginParams loginParams, Callback callback) {
        userAgent.sendRequest(new ServerRequest("passwordSignIn") {
            @Override
            protected void body(JSONObject body) throws JSONException {
                // A null recaptchaToken leaves that key out of the body, because JSONObject.put
                // with a null value removes the name.
                body.put("email", loginParams.email).put("password", loginParams.password)
                        .put("recaptchaToken", loginParams.recaptchaToken);
            }

            @Override
            protected void onSuccess(JSONObject answer) throws JSONException {
                // Comes before the callback, so a caller that reads the user state on OK sees the
                // new user.
                signedIn(answer);
                callback.onPasswordLoginComplete(com.netflix.mediaclient.android.app.CommonStatus.OK);
            }

            @Override
            protected void onFailure(Status status) {
                callback.onPasswordLoginComplete(status);
            }
        });
    }
}

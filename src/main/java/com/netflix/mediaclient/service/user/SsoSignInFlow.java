/*
 * Reads the shared SSO store and, when a token is found, sends it as "ssoSignIn". A good answer
 * goes through UserFlow.signedIn before the callback hears OK. The store read is asynchronous: the
 * store gets a validity check, later calls back with the blob, and only then is the request sent.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

import com.netflix.mediaclient.StatusCode;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.webclient.ServerRequest;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSO sign-in, op "ssoSignIn": the sign-in token that another app of the SDK left in the shared
 * store gives the user and its profiles. No token fails with SIGNIN_NO_SSO_TOKEN; a token the
 * server does not know with CONSUME_SSO_TOKEN_INVALID; any other server refusal with
 * CONSUME_SSO_TOKEN_FAILURE.
 */
public class SsoSignInFlow extends UserFlow {
    public interface Callback {
        void onSsoLoginComplete(Status status);
    }

    /**
     * The shared store the token is read from; given at construction and used once per start.
     */
    private final NgpStoreApi store;

    public SsoSignInFlow(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent, NgpStoreApi store) {
        super(handler, userAgent, mslAgent);
        this.store = store;
    }

    public void start(Callback callback) {
        store.readSsoStore(new NgpStoreApi.ReadCallback<NgpStoreApi.SsoStoreBlob>() {
            @Override
            public boolean isResponseValid(NgpStoreApi.SsoStoreBlob blob) {
                // Tells the store which blobs count as a usable result: only one with a non-empty
                // token.
                return blob != null && blob.token != null && !blob.token.isEmpty();
            }

            @Override
            public void onNgpStoreReadDone(NgpStoreApi.SsoStoreBlob blob) {
                // Only a null blob is treated as no token; the no-token status is posted on the
                // handler.
                if (blob == null) {
                    handler.post(() -> callback.onSsoLoginComplete(
                            new com.netflix.mediaclient.android.app.StatusImpl(StatusCode.SIGNIN_NO_SSO_TOKEN)));
                } else {
                    signIn(blob.token, callback);
                }
            }
        });
    }

    private void signIn(String token, Callback callback) {
        userAgent.sendRequest(new ServerRequest("ssoSignIn") {
            @Override
            protected void body(JSONObject body) throws JSONException {
                body.put("ssoToken", token);
            }

            @Override
            protected void onSuccess(JSONObject answer) throws JSONException {
                signedIn(answer);
                callback.onSsoLoginComplete(com.netflix.mediaclient.android.app.CommonStatus.OK);
            }

            @Override
            protected void onFailure(Status status) {
                // CONSUME_SSO_TOKEN_INVALID and NETWORK_ERROR pass through unchanged, so a caller
                // can tell a bad token or a lost connection from other refusals. Every other
                // status, for example a server error, becomes CONSUME_SSO_TOKEN_FAILURE.
                StatusCode code = status.getStatusCode();
                callback.onSsoLoginComplete(code == StatusCode.CONSUME_SSO_TOKEN_INVALID || code == StatusCode.NETWORK_ERROR
                        ? status : new com.netflix.mediaclient.android.app.StatusImpl(StatusCode.CONSUME_SSO_TOKEN_FAILURE));
            }
        });
    }
}

/*
 * Shared base of the user flows: it keeps the handler, user agent and MSL agent, and reads the
 * state through the agent's EventSender. It also supplies the token lookup and the sign-in step
 * that the password and SSO flows both use.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the user flows (sign-in, profiles). They send their requests through the user agent and
 * get the answers on its handler, and keep what they get in its {@link EventSender}.
 */
abstract class UserFlow {
    final Handler handler;
    final UserAgentImpl userAgent;
    final com.netflix.mediaclient.service.msl.MslAgent mslAgent;

    UserFlow(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent) {
        this.handler = handler;
        this.userAgent = userAgent;
        this.mslAgent = mslAgent;
    }

    EventSender state() {
        return userAgent.getEventSender();
    }

    /** The signed-in user's token, or null. */
    String authToken() {
        // Null when no credentials are held, for example before any sign-in.
        UserCredentials credentials = state().getCredentials();
        return credentials == null ? null : credentials.authToken();
    }

    /**
     * Takes a sign-in answer: the user, its profiles and credentials, which MSL keeps too. When
     * another user than the last one signs in, the app's user data is to be deleted once.
     */
    void signedIn(JSONObject answer) throws JSONException {
        // Read before the answer is taken in, so it still names the previous user. User "u1" then
        // "u2" sets the delete pending; a first sign-in with no last user, or "u1" again, does
        // not.
        String lastUserId = state().lastUserId();
        state().signedIn(answer);
        UserCredentials credentials = state().getCredentials();
        // Relies on state().signedIn having set the credentials; their id and token are handed to
        // MSL.
        mslAgent.putCredentials(credentials.getUserId(), credentials.authToken());
        if (lastUserId != null && !lastUserId.equals(credentials.getUserId())) {
            userAgent.setUserDataDeletePending(true);
        }
    }
}

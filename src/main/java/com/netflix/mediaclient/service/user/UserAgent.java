/*
 * Declares the user agent's contract: sign-in by password or SSO, profile listing, selection and
 * refresh, the sign-out variants with their reason, and listener registration. It also covers the
 * credential registries that MSL and web requests read, for the current profile or by id. Its
 * nested types carry the logout reason, the three user states and the login-configuration
 * callback.
 */
package com.netflix.mediaclient.service.user;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.Agent;
import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry;
import com.netflix.mediaclient.service.webclient.UserCredentialRegistry;
import com.netflix.mediaclient.service.webclient.model.leafs.game.login.NgpLoginConfigurationResponse;
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;

/** The user agent: sign-in, profiles, sign-out. */
public interface UserAgent extends Agent {
    /**
     * Passed to listeners in onLogout and to requestNgpAccessLogout.
     */
    enum LogoutReason {
        UserInitiated,
        MSL,
        SharedLogout;

        /** The reason's text for the logout event. */
        public String getValue() {
            // The constant's own name, so SharedLogout gives "SharedLogout"; renaming a constant
            // changes the text sent.
            return name();
        }
    }

    enum UserState {
        NotSignedIn,
        SignedIn,
        ProfileSelected
    }

    /**
     * LoginConfigFetcher calls one of these per fetch that has a callback, and calls success at
     * once when it already keeps a configuration.
     */
    interface NgpLoginConfigCallback {
        void onLoginConfigFail(Status status);

        void onLoginConfigSuccess(NgpLoginConfigurationResponse response);
    }

    void addListener(UserStatusListener listener);

    void clearAllCookies();

    UserProfile[] getAllProfiles();

    String getCurrentAppLanguage();

    UserProfile getCurrentProfile();

    String getCurrentProfileGuid();

    MSLUserCredentialRegistry getMSLUserCredentialRegistry();

    MSLUserCredentialRegistry getMSLUserCredentialRegistry(String id);

    void getNgpLoginConfiguration(NgpLoginConfigCallback callback);

    @Deprecated
    UserCredentialRegistry getUserCredentialRegistry();

    UserCredentialRegistry getUserCredentialRegistry(String profileId);

    UserState getUserState();

    boolean isCurrentProfileActivated();

    boolean isUserLoggedIn();

    void loginUser(LoginParams loginParams, UserAgentCallback callback);

    void logoutUser(UserAgentCallback callback);

    void onGamerAccessTokenRenewed(String token);

    boolean oneTimeDeleteUserData();

    void performSharedLogoutCheck(SharedLogoutCheckCallback callback);

    void refreshProfiles(UserAgentCallback callback);

    void removeListener(UserStatusListener listener);

    void requestMslLogout();

    void requestNgpAccessLogout(LogoutReason reason);

    void requestSharedLogout();

    void selectProfile(String profilePin, String profileId, UserAgentCallback callback);

    void startSsoFlow();
}

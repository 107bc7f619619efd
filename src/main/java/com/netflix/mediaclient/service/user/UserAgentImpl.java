/*
 * Manages the signed-in user for the service: sign-in by password or SSO, profile selection and
 * refresh, per-profile credential lookup, shared-logout checks and logout. Profile, user-state and
 * credential data live in the EventSender, which most getters read from, while sign-in, select and
 * refresh work is handed to flow objects that receive this agent, the handler and the MslAgent.
 * Start-up needs setServiceManager before doInit, which opens the credential store, loads the
 * EventSender and starts the UserDataLoader that calls back into onUserDataLoaded. Each logout
 * that passes the isLogoutBlocked guard ends in handleSignOut, which clears session, credential
 * and profile state and then tells the listeners; all but requestMslLogout wait for the backend
 * logout reply first.
 */
package com.netflix.mediaclient.service.user;

import android.content.Context;
import android.os.Handler;

import com.netflix.cl.Logger;
import com.netflix.cl.model.event.discrete.game.ErrorOccurred;
import com.netflix.cl.model.event.discrete.game.SignedOut;
import com.netflix.cl.model.game.ErrorType;
import com.netflix.cl.util.ExtCLUtils;
import com.netflix.mediaclient.StatusCode;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.configuration.ConfigurationAgent;
import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry;
import com.netflix.mediaclient.service.webclient.UserCredentialRegistry;
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;
import com.netflix.mediaclient.ui.api.ProfileGateReason;
import com.netflix.mediaclient.ui.game.GamesMenuPopupWindow;
import com.netflix.mediaclient.util.StringUtils;
import com.netflix.nfgsdk.internal.PlatformClientContext;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the agent named "user"; it also acts as the loader callback for user data and as
 * the GameUserManager that receives renewed gamer tokens.
 */
public class UserAgentImpl extends com.netflix.mediaclient.service.ServiceAgent implements UserAgent,
        com.netflix.mediaclient.service.user.c.UserDataLoadedCallback, GameUserManager {

    /**
     * Concurrent key set, so listeners may be added or removed from any thread and a listener
     * added twice is held once; the same set is handed to UserStatusNotifier on login and logout.
     */
    private final Set<UserStatusListener> listeners = ConcurrentHashMap.newKeySet();
    /**
     * One-shot flag written by setUserDataDeletePending and read then cleared by
     * oneTimeDeleteUserData.
     */
    private boolean deleteUserDataPending;
    /**
     * Guard that lets only one logout run at a time; isLogoutBlocked claims it with getAndSet, and
     * loginUser, startSsoFlow and the logout reply handler set it back to false.
     */
    private final AtomicBoolean logoutInProgress = new AtomicBoolean(false);

    /**
     * Built in doInit; the static factory on its type is what builds the logout requests sent
     * here.
     */
    private com.netflix.mediaclient.service.user.a.UserRequests userRequest;
    private ClientLogTracker clientLogTracker;
    private LoginConfigFetcher loginConfigFetcher;
    private EventSender eventSender;
    /**
     * Assigned in doInit; it stays null if the CredentialStore constructor throws, which
     * getUserCredentialRegistry(String) allows for.
     */
    private CredentialStore credentialStore;

    public UserAgentImpl(PlatformClientContext context, String[] scopes) {
        super(context, scopes);
    }

    @Override
    public final void setServiceManager(com.netflix.mediaclient.service.ServiceManager serviceManager) {
        // The base setup runs first, then the two helpers that need the manager are built: the
        // EventSender gets the platform context, handler and manager, the LoginConfigFetcher gets
        // the MslAgent.
        super.setServiceManager(serviceManager);
        this.eventSender = new EventSender(getPlatformContext(), handler, serviceManager);
        this.loginConfigFetcher = new LoginConfigFetcher(context,
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class));
    }

    @Override
    public final void onUserDataLoaded(Status status) {
        // Called once UserDataLoader finishes; the agent's init is completed with the loader's
        // status before the prefetch check.
        initCompleted(status);
        com.netflix.mediaclient.service.msl.MslAgent mslService =
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class);
        // getCurrentProfileGuid gives null when no profile is current, and that null is passed to
        // hasCredentials as is; when no MSL credentials exist for it, the login configuration is
        // fetched ahead of any getNgpLoginConfiguration call.
        if (!mslService.hasCredentials(getCurrentProfileGuid())) {
            loginConfigFetcher.prefetch();
        }
    }

    public final com.netflix.mediaclient.service.user.a.UserRequests getUserRequest() {
        return userRequest;
    }

    public final EventSender getEventSender() {
        return eventSender;
    }

    @Override
    public void doInit() {
        // Order matters: request factory and log tracker first, then the credential store, then
        // the EventSender and the user data load.
        this.userRequest = new com.netflix.mediaclient.service.user.a.UserRequests();
        this.clientLogTracker = new ClientLogTracker(context, serviceManager);

        try {
            // The store is keyed by the ESN from the agent registered as "config".
            this.credentialStore = new CredentialStore(context, ((ConfigurationAgent)
                    this.serviceManager.getAgent("config")).getEsn());
            credentialStore.open();
        } catch (Throwable e) {
            Status status = com.netflix.mediaclient.android.app.CommonStatus.INTERNAL_ERROR;
            Logger.INSTANCE.logEvent(
                    new ErrorOccurred(ErrorType.identity, new com.netflix.cl.model.game.Error(
                            status.getStatusCode().name(),
                            String.valueOf(status.getStatusCode().getValue()),
                            null,
                            ExtCLUtils.toError(com.netflix.mediaclient.util.e.ClientErrorType.clientFailure.name(), null, e))));
            initCompleted(status);
        }

        // eventSender is only created in setServiceManager, so that call must come before
        // this one. This line runs even when the block above failed.
        this.eventSender.load();

        // Passing this as the callback routes the load result to onUserDataLoaded.
        com.netflix.mediaclient.service.user.c.UserDataLoader.create(serviceManager, eventSender).load(this);
    }

    public final void stopUserServices() {
        // Clears the profile and credential state kept by the EventSender, the same call
        // handleSignOut makes at the end of sign-out.
        eventSender.clear();
    }

    public final ClientLogTracker getClientLogTracker() {
        return clientLogTracker;
    }

    @Override
    public void addListener(UserStatusListener l) {
        listeners.add(l);
    }

    @Override
    public void clearAllCookies() {
        // Uses the store directly, so it depends on doInit having created it.
        credentialStore.clearCookies();
    }

    @Override
    public UserProfile[] getAllProfiles() {
        // Returns null rather than an empty array when the EventSender has no profile collection.
        UserProfile[] profiles = null;
        if (eventSender.getProfiles() != null) {
            profiles = eventSender.getProfiles().toArray(new UserProfile[]{});
        }
        return profiles;
    }

    @Override
    public String getCurrentAppLanguage() {
        UserProfile userProfile = eventSender.getCurrentProfile();
        // Falls back to the language from SdkLog.getAppLanguage when there is no
        // current profile or its primary language fails the check.
        return (userProfile != null && StringUtils.isNotEmpty(userProfile.getPrimaryLanguage())) ?
                userProfile.getPrimaryLanguage() :
                com.netflix.mediaclient.b.SdkLog.getAppLanguage(context).getLanguage().getLanguageTag();
    }

    @Override
    public UserProfile getCurrentProfile() {
        return eventSender.getCurrentProfile();
    }

    @Override
    public java.util.Collection<UserProfile> getProfiles() {
        return eventSender.getProfiles();
    }

    @Override
    public String getCurrentProfileGuid() {
        // Null when no profile is current; otherwise the GUID of the EventSender's current
        // profile.
        return eventSender.getCurrentProfile() == null ? null :
                eventSender.getCurrentProfile().getProfileGuid();
    }

    @Override
    public MSLUserCredentialRegistry getMSLUserCredentialRegistry() {
        return eventSender.getCredentials();
    }

    @Override
    public MSLUserCredentialRegistry getMSLUserCredentialRegistry(String id) {
        com.netflix.mediaclient.service.msl.MslAgent mslService = serviceManager
                .getAgent(com.netflix.mediaclient.service.msl.MslAgent.class);
        // Null for a null or empty id, or when MSL holds no credentials for it; otherwise a new
        // registry is built on each call.
        if (StringUtils.isEmpty(id) || !mslService.hasCredentials(id)) {
            return null;
        }
        return new ProfileMslCredentialRegistry(id);
    }

    @Override
    public void getNgpLoginConfiguration(UserAgent.NgpLoginConfigCallback callback) {
        loginConfigFetcher.fetch(callback);
    }

    @Override
    @Deprecated
    public UserCredentialRegistry getUserCredentialRegistry() {
        return eventSender.getCredentials();
    }

    @Override
    public synchronized UserCredentialRegistry getUserCredentialRegistry(String profileId) {
        // Synchronized; null when the store was never created or has no credentials for this
        // profile, else a new registry wrapping those credentials.
        com.netflix.nfgsdk.internal.graphql.data.d.ProfileCredentials credentials = credentialStore != null ?
                credentialStore.getCredentials(profileId) : null;
        if (credentials == null) {
            return null;
        }
        return new UserCredentialRegistryImpl(context, credentials);
    }

    @Override
    public UserAgent.UserState getUserState() {
        return eventSender.getUserState();
    }

    @Override
    public boolean isCurrentProfileActivated() {
        return eventSender.isCurrentProfileActivated();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Any state other than NotSignedIn counts as logged in.
        return eventSender.getUserState() != UserAgent.UserState.NotSignedIn;
    }

    public final Set<UserStatusListener> getListeners() {
        return this.listeners;
    }

    @Override
    public void loginUser(LoginParams loginParams, UserAgentCallback userAgentCallback) {
        // Stores the current time under the logout-serviced preference and commits it before the
        // sign-in starts.
        com.netflix.mediaclient.util.PreferenceUtils.putLong(context, "pref_ngp_logout_serviced_time",
                System.currentTimeMillis());
        com.netflix.mediaclient.util.PreferenceUtils.commit(context);
        // Clears the logout guard so a logout after this sign-in is not refused as already
        // running.
        logoutInProgress.set(false);

        new PasswordSignInFlow(handler, this,
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class))
                .signIn(loginParams, new PasswordSignInFlow.Callback() {
                    @Override
                    public void onPasswordLoginComplete(Status status) {
                        com.netflix.mediaclient.b.SdkLog.d("nf_userAgent", "onPasswordLoginComplete status=%s", status);
                        // The answer goes out through the handler with the EventSender's signed-in
                        // profile, for success and failure alike; listeners hear of a login only
                        // on success.
                        UserAgentCallbacks.answer(handler, status,
                                eventSender.getSignedInProfile(), userAgentCallback);
                        if (status.isSucceeded()) {
                            UserStatusNotifier.notifyLogin(handler, listeners);
                        }
                    }
                });
    }

    @Override
    public synchronized void logoutUser(UserAgentCallback callback) {
        // Same path as the other client logouts, with the UserInitiated reason and the caller's
        // callback.
        performClientLogout(UserAgent.LogoutReason.UserInitiated, callback);
    }

    @Override
    public void onGamerAccessTokenRenewed(String token) {
        UserProfile currentProfile;
        // An empty token or no current profile leaves everything unchanged; otherwise the token is
        // set on the profile and the profile is pushed back to the EventSender.
        if (StringUtils.isNotEmpty(token) && (currentProfile = getCurrentProfile()) != null) {
            currentProfile.setGamerAccessToken(token);
            this.eventSender.updateProfile(currentProfile);
        }
    }

    @Override
    public boolean oneTimeDeleteUserData() {
        // Returns true at most once per set: after setUserDataDeletePending(true), the first call
        // returns true and clears the flag, the next returns false.
        boolean old = deleteUserDataPending;
        if (old) {
            deleteUserDataPending = false;
        }
        return old;
    }

    @Override
    public void performSharedLogoutCheck(final SharedLogoutCheckCallback sharedLogoutCheckCallback) {
        if (serviceManager.getAgent(ConfigurationAgent.class).isSharedLogoutOff()) {
            // With shared logout off the callback is answered at once, on the calling thread, with
            // false and no store read happens.
            sharedLogoutCheckCallback.onSharedLogoutCheckDone(false);
        } else {
            serviceManager.getNgpStore().readLogoutStore(new NgpStoreApi.ReadCallback<NgpStoreApi.LogoutStoreBlob>() {
                @Override
                public boolean isResponseValid(NgpStoreApi.LogoutStoreBlob logoutStoreBlob) {
                    // A blob counts only if it exists and another package wrote it, so a logout
                    // this app recorded itself is not acted on here.
                    return logoutStoreBlob != null
                            && !UserAgentImpl.this.getContext().getPackageName().equals(logoutStoreBlob.writer);
                }

                @Override
                public void onNgpStoreReadDone(NgpStoreApi.LogoutStoreBlob logoutStoreBlob) {
                    // UserAgentCallbacks.isSharedLogoutDue decides from the blob and context, and
                    // the result is answered through the handler.
                    boolean logout = UserAgentCallbacks.isSharedLogoutDue(UserAgentImpl.this.getContext(), logoutStoreBlob);
                    if (!logout) {
                        com.netflix.mediaclient.b.SdkLog.d("nf_userAgent", "%s onNgpStoreReadDone logoutStore is null",
                                UserAgentImpl.this.getContext().getPackageName());
                    }
                    UserAgentCallbacks.answerSharedLogoutCheck(handler, logout, sharedLogoutCheckCallback);
                }
            });
        }
    }

    @Override
    public void refreshProfiles(UserAgentCallback callback) {
        // A new flow is made per call; the callback goes to it unchanged.
        new RefreshProfilesFlow(handler, this,
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class))
                .refresh(callback);
    }

    @Override
    public void removeListener(UserStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void requestMslLogout() {
        // Tracked for every request, even when the guard then refuses it.
        clientLogTracker.track("requestMslLogout");
        // With no callback, a refused logout just returns silently.
        if (isLogoutBlocked(null)) {
            return;
        }
        com.netflix.mediaclient.service.DebugEventLogger.logLogout(UserAgent.LogoutReason.MSL.getValue());
        String userId = getMSLUserCredentialRegistry().getUserId();
        UserCredentials userCredentials = eventSender.getCredentials();
        // Fires the backend logout with no reply handler and signs out straight away instead of
        // waiting for the backend reply.
        sendRequest(com.netflix.mediaclient.service.user.a.UserRequests.createLogoutRequest(
                new LogoutRequestData(userId, null, userCredentials), null));
        handleSignOut(UserAgent.LogoutReason.MSL);
    }

    @Override
    public synchronized void requestNgpAccessLogout(UserAgent.LogoutReason logoutReason) {
        // Caller chooses the reason; there is no callback to answer.
        performClientLogout(logoutReason, null);
    }

    @Override
    public synchronized void requestSharedLogout() {
        // With shared logout off this does nothing; when on, the SharedLogout reason also skips
        // the tracker in performClientLogout.
        if (!serviceManager.getAgent(ConfigurationAgent.class).isSharedLogoutOff()) {
            performClientLogout(UserAgent.LogoutReason.SharedLogout, null);
        }
    }

    @Override
    public void selectProfile(String profilePin, String profileId, UserAgentCallback callback) {
        com.netflix.mediaclient.service.msl.MslAgent mslService = serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class);
        com.netflix.mediaclient.service.e.LoggingAgent eventLogService = serviceManager.getAgent(com.netflix.mediaclient.service.e.LoggingAgent.class);

        (com.netflix.mediaclient.util.ConnectivityUtils.isNetworkConnected(context) ?
                new OnlineSelectProfileFlow(handler, this, mslService, eventLogService) :
                new OfflineSelectProfileFlow(handler, this, mslService, eventLogService))
                .select(profilePin, profileId, callback);
    }

    @Override
    public void startSsoFlow() {
        // Records the logout-serviced time just as loginUser does.
        com.netflix.mediaclient.util.PreferenceUtils.putLong(context, "pref_ngp_logout_serviced_time",
                System.currentTimeMillis());
        com.netflix.mediaclient.util.PreferenceUtils.commit(context);
        // Resets the logout guard, as loginUser does.
        logoutInProgress.set(false);

        ConfigurationAgent configurationAgent = serviceManager.getAgent(ConfigurationAgent.class);
        // With SSO off the user goes straight to the password login screen and no SSO flow is
        // made.
        if (configurationAgent.isSsoOff()) {
            getPlatformContext().getUiHost().showLoginPasswordUi();

        } else {
            new SsoSignInFlow(handler, this,
                    serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class),
                    serviceManager.getNgpStore()).start(new SsoSignInFlow.Callback() {
                @Override
                public void onSsoLoginComplete(Status status) {
                    com.netflix.mediaclient.b.SdkLog.d("nf_userAgent", "onSsoLoginComplete %s", status);
                    // Success opens the profile gate with the ssoTokenSignIn reason; the three SSO
                    // token failures fall back to password login; any other failure shows the
                    // error screen for that status.
                    if (status.isSucceeded()) {
                        UserAgentImpl.this.getPlatformContext().getUiHost().showProfileGate(ProfileGateReason.ssoTokenSignIn);
                    } else if (status.getStatusCode() == StatusCode.SIGNIN_NO_SSO_TOKEN
                            || status.getStatusCode() == StatusCode.CONSUME_SSO_TOKEN_FAILURE
                            || status.getStatusCode() == StatusCode.CONSUME_SSO_TOKEN_INVALID) {
                        UserAgentImpl.this.getPlatformContext().getUiHost().showLoginPasswordUi();
                    } else {
                        UserAgentImpl.this.getPlatformContext().getUiHost().launchErrorActivityForStatus(status);
                    }
                }
            });

        }
    }

    final void setUserDataDeletePending(boolean deletePending) {
        // Package-private; the value is consumed by oneTimeDeleteUserData.
        deleteUserDataPending = deletePending;
    }

    @Override
    public String getAgentName() {
        // The key under which this agent is registered, as "config" is used above to look up
        // ConfigurationAgent.
        return "user";
    }

    /**
     * Order of sign-out: log SignedOut, restart the logging session, reset the app language, point
     * the endpoint at PROD, sign out and clear credentials, notify the SessionAgent if present,
     * clear EventSender state, reset the games menu, and tell listeners last so they see cleared
     * state.
     */
    private void handleSignOut(UserAgent.LogoutReason logoutReason) {
        Logger.INSTANCE.logEvent(new SignedOut());
        cleanupLogging();
        com.netflix.mediaclient.b.SdkLog.getAppLanguage(context).reset();
        com.netflix.mediaclient.util.a.ServerEndpoint.setEnvironment(context,
                com.netflix.mediaclient.service.configuration.Environment.PROD.getKey());
        eventSender.signOut(logoutReason);
        serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class).clearCredentials();
        com.netflix.nfgsdk.internal.h.SessionAgent nfgSdkManager = serviceManager.getAgent(com.netflix.nfgsdk.internal.h.SessionAgent.class);
        if (nfgSdkManager != null) {
            nfgSdkManager.onPlatformEvent();
        }
        eventSender.clear();
        GamesMenuPopupWindow.Companion.reset();
        UserStatusNotifier.notifyLogout(handler, listeners, logoutReason);
    }

    /**
     * Same session restart as the main-thread branch of cleanupLogging, but any Throwable it
     * raises is caught and dropped.
     */
    private void deferredCleanup() {
        try {
            serviceManager.getAgent(com.netflix.mediaclient.service.e.LoggingAgent.class).restartSession();
        } catch (Throwable th) {
        }
    }

    // Runs the cleanup right away when allowed, otherwise posts it to the handler.
    private void cleanupLogging() {
        if (com.netflix.mediaclient.util.ThreadUtils.isMainThread()) {
            serviceManager.getAgent(com.netflix.mediaclient.service.e.LoggingAgent.class).restartSession();
        } else {
            handler.post(() -> deferredCleanup());
        }
    }

    // Returns true, after notifying the callback, when a logout can't be started.
    private synchronized boolean isLogoutBlocked(UserAgentCallback callback) {
        // Three refusals: agent not ready gives AGENT_NOT_READY, logged as an identity error; no
        // user signed in gives OK as there is nothing to do; a logout already running also gives
        // OK.
        if (!isReady()) {
            Status disabledStatus = com.netflix.mediaclient.android.app.CommonStatus.AGENT_NOT_READY;
            Logger.INSTANCE.logEvent(
                    new ErrorOccurred(ErrorType.identity, new com.netflix.cl.model.game.Error(
                            disabledStatus.getStatusCode().name(),
                            String.valueOf(disabledStatus.getStatusCode().getValue()),
                            null,
                            null)));
            if (callback != null) {
                callback.onResult(disabledStatus, null);
            }
            return true;
        } else if (!isUserLoggedIn()) {
            if (callback != null) {
                callback.onResult(com.netflix.mediaclient.android.app.CommonStatus.OK, null);
            }
            return true;
        } else if (logoutInProgress.getAndSet(true)) {
            if (callback != null) {
                callback.onResult(com.netflix.mediaclient.android.app.CommonStatus.OK, null);
            }
            return true;
        } else {
            return false;
        }
    }

    private synchronized void performClientLogout(UserAgent.LogoutReason logoutReason, UserAgentCallback userAgentCallback) {
        // Shared logouts are not recorded in the client log tracker; every other reason is.
        if (logoutReason != UserAgent.LogoutReason.SharedLogout) {
            clientLogTracker.track("performClientLogout");
        }
        if (!isLogoutBlocked(userAgentCallback)) {
            com.netflix.mediaclient.service.DebugEventLogger.logLogout(logoutReason.getValue());
            // The user id comes from the MSL registry, which is the same EventSender credentials
            // object read on the next line.
            String userId = getMSLUserCredentialRegistry().getUserId();
            UserCredentials userCredentials = eventSender.getCredentials();
            // Unlike requestMslLogout, sign-out waits here for the backend reply.
            sendRequest(
                    com.netflix.mediaclient.service.user.a.UserRequests.createLogoutRequest(new LogoutRequestData(userId, null, userCredentials),
                            new com.netflix.mediaclient.service.user.a.LogoutRequest.Callback() {
                                @Override
                                public void onLogoutRequestDone(String userId, Status status) {
                                    // The guard is released on any reply, and sign-out plus an OK
                                    // result follow whether or not the backend accepted the
                                    // logout; only the log level differs.
                                    logoutInProgress.set(false);
                                    if (status.isSucceeded()) {
                                        com.netflix.mediaclient.b.SdkLog.i("nf_userAgent",
                                                "Logout was user initiated and it was successfully registered with backend, clear user data...");
                                    } else {
                                        com.netflix.mediaclient.b.SdkLog.e("nf_userAgent",
                                                "Logout was user initiated and it was NOT successfully registered with backend, clear user data...");
                                    }
                                    handleSignOut(logoutReason);
                                    if (userAgentCallback != null) {
                                        userAgentCallback.onResult(com.netflix.mediaclient.android.app.CommonStatus.OK, null);
                                    }
                                }
                            }));
        }
    }
}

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

public class UserAgentImpl extends com.netflix.mediaclient.service.ServiceAgent implements UserAgent,
        com.netflix.mediaclient.service.user.c.NetworkError, GameUserManager {

    /**
     * Concurrent set, so listeners can be added or removed while a notification iterates over it;
     * adding the same listener twice keeps one entry.
     */
    private final Set<UserStatusListener> listeners = ConcurrentHashMap.newKeySet();
    private boolean deleteUserDataPending;
    private final AtomicBoolean logoutInProgress = new AtomicBoolean(false);

    private com.netflix.mediaclient.service.user.a.Request userRequest;
    private logD clientLogTracker;
    private Request ngpRequest;
    private EventSender eventSender;
    private logVDump dumpManager;

    public UserAgentImpl(PlatformClientContext context, String[] scopes) {
        super(context, scopes);
    }

    @Override
    public final void setServiceManager(com.netflix.mediaclient.service.ServiceManager of) {
        super.setServiceManager(of);
        this.eventSender = new EventSender(getPlatformContext(), handler, of);
        this.ngpRequest = new Request(context,
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class));
    }

    @Override
    public final void JSONException(Status status) {
        status.isSucceeded();
        initCompleted(status);
        com.netflix.mediaclient.service.msl.MslAgent mslService =
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class);
        // The current guid is null when there is no current profile, and that null goes straight
        // to the check.
        if (!mslService.hasCredentials(getCurrentProfileGuid())) {
            ngpRequest.values();
        }
    }

    public final com.netflix.mediaclient.service.user.a.Request getUserRequest() {
        return userRequest;
    }

    public final EventSender getEventSender() {
        return eventSender;
    }

    @Override
    public void doInit() {
        this.userRequest = new com.netflix.mediaclient.service.user.a.Request();
        this.clientLogTracker = new logD(context, serviceManager);

        try {
            this.dumpManager = new logVDump(context, ((ConfigurationAgent)
                    this.serviceManager.getAgent("config")).getEsn());
            dumpManager.values();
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

        // eventSender is only created in JSONException(valueOf), so that call must come before
        // this one. This line runs even when the block above failed.
        this.eventSender.values();

        com.netflix.mediaclient.service.user.c.AuthFailureError.JSONException(serviceManager, eventSender).values(this);
    }

    public final void stopUserServices() {
        serviceManager.getAgent(ConfigurationAgent.class);
        eventSender.ParseError();
    }

    public final logD getClientLogTracker() {
        return clientLogTracker;
    }

    @Override
    public void addListener(UserStatusListener l) {
        listeners.add(l);
    }

    @Override
    public void clearAllCookies() {
        dumpManager.AuthFailureError();
    }

    @Override
    public UserProfile[] getAllProfiles() {
        // Callers get null, not an empty array, when there is no profile collection.
        UserProfile[] profiles = null;
        if (eventSender.ServerError() != null) {
            profiles = eventSender.ServerError().toArray(new UserProfile[]{});
        }
        return profiles;
    }

    @Override
    public String getCurrentAppLanguage() {
        UserProfile userProfile = eventSender.JSONException();
        // Falls back to the language from com.netflix.mediaclient.b.valueOf when there is no
        // current profile or its primary language fails the check.
        return (userProfile != null && StringUtils.isNotEmpty(userProfile.getPrimaryLanguage())) ?
                userProfile.getPrimaryLanguage() :
                com.netflix.mediaclient.b.SdkLog.getAppLanguage(context).getLanguage().getLanguageTag();
    }

    @Override
    public UserProfile getCurrentProfile() {
        return eventSender.JSONException();
    }

    @Override
    public java.util.Collection<UserProfile> Request() {
        return eventSender.ServerError();
    }

    @Override
    public UserProfile NoConnectionError() {
        return eventSender.JSONException();
    }

    @Override
    public String getCurrentProfileGuid() {
        // Null whenever there is no current profile.
        return eventSender.JSONException() == null ? null :
                eventSender.JSONException().getProfileGuid();
    }

    @Override
    public MSLUserCredentialRegistry getMSLUserCredentialRegistry() {
        return eventSender.NetworkError();
    }

    @Override
    public MSLUserCredentialRegistry getMSLUserCredentialRegistry(String str) {
        com.netflix.mediaclient.service.msl.MslAgent mslService = serviceManager
                .getAgent(com.netflix.mediaclient.service.msl.MslAgent.class);
        // Returns null rather than a registry when either check on the id fails.
        if (StringUtils.isEmpty(str) || !mslService.hasCredentials(str)) {
            return null;
        }
        return new ProfileMslCredentialRegistry(str);
    }

    @Override
    public void getNgpLoginConfiguration(UserAgent.NgpLoginConfigCallback callback) {
        ngpRequest.NetworkError(callback);
    }

    @Override
    @Deprecated
    public UserCredentialRegistry getUserCredentialRegistry() {
        return eventSender.NetworkError();
    }

    @Override
    public synchronized UserCredentialRegistry getUserCredentialRegistry(String str) {
        com.netflix.nfgsdk.internal.graphql.data.d.AuthFailureError graphQLData = dumpManager != null ?
                dumpManager.values(str) : null;
        if (graphQLData == null) {
            return null;
        }
        return new UserCredentialRegistryImpl(context, graphQLData);
    }

    @Override
    public UserAgent.UserState getUserState() {
        return eventSender.Request();
    }

    @Override
    public boolean isCurrentProfileActivated() {
        return eventSender.VolleyError();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Every state other than NotSignedIn counts as logged in.
        return eventSender.Request() != UserAgent.UserState.NotSignedIn;
    }

    /**
     * Returns the live set, not a copy.
     */
    public final Set<UserStatusListener> getListeners() {
        return this.listeners;
    }

    @Override
    public void loginUser(LoginParams loginParams, UserAgentCallback userAgentCallback) {
        // Stores the current time under the logout-serviced key before login starts; startSsoFlow
        // does the same.
        com.netflix.mediaclient.util.PreferenceUtils.putLong(context, "pref_ngp_logout_serviced_time",
                System.currentTimeMillis());
        com.netflix.mediaclient.util.PreferenceUtils.commit(context);
        // Resets the logout guard so a logout after this login is not refused as already in
        // progress.
        logoutInProgress.set(false);

        new ServerError(handler, this,
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class))
                .AuthFailureError(loginParams, new ServerError.AuthFailureError() {
                    @Override
                    public void onPasswordLoginComplete(Status status) {
                        com.netflix.mediaclient.b.SdkLog.d("nf_userAgent", "onPasswordLoginComplete status=%s", status);
                        logE.NetworkError(handler, status,
                                eventSender.valueOf(), userAgentCallback);
                        if (status.isSucceeded()) {
                            logWx.NetworkError(handler, listeners);
                        }
                    }
                });
    }

    @Override
    public synchronized void logoutUser(UserAgentCallback callback) {
        performClientLogout(UserAgent.LogoutReason.UserInitiated, callback);
    }

    @Override
    public void onGamerAccessTokenRenewed(String str) {
        UserProfile currentProfile;
        // The token is ignored when it fails the check or there is no current profile. The updated
        // profile is handed back to eventSender.
        if (StringUtils.isNotEmpty(str) && (currentProfile = getCurrentProfile()) != null) {
            currentProfile.setGamerAccessToken(str);
            this.eventSender.AuthFailureError(currentProfile);
        }
    }

    @Override
    public boolean oneTimeDeleteUserData() {
        // Read-and-clear: after setUserDataDeletePending(true), only the first call returns true.
        boolean old = deleteUserDataPending;
        if (old) {
            deleteUserDataPending = false;
        }
        return old;
    }

    @Override
    public void performSharedLogoutCheck(final SharedLogoutCheckCallback sharedLogoutCheckCallback) {
        // When the config flag is set, the check reports false without reading the store;
        // requestSharedLogout tests the same flag.
        if (serviceManager.getAgent(ConfigurationAgent.class).isSharedLogoutOff()) {
            sharedLogoutCheckCallback.onSharedLogoutCheckDone(false);
        } else {
            serviceManager.getNgpStore().readLogoutStore(new NgpStoreApi.values<NgpStoreApi.LogoutStoreBlob>() {
                @Override
                public boolean isResponseValid(NgpStoreApi.LogoutStoreBlob logoutStoreBlob) {
                    // Rejects a missing blob and any blob written by this package itself.
                    return logoutStoreBlob != null
                            && !UserAgentImpl.this.getContext().getPackageName().equals(logoutStoreBlob.writer);
                }

                @Override
                public void onNgpStoreReadDone(NgpStoreApi.LogoutStoreBlob logoutStoreBlob) {
                    boolean valueOf = logE.valueOf(UserAgentImpl.this.getContext(), logoutStoreBlob);
                    if (!valueOf) {
                        com.netflix.mediaclient.b.SdkLog.d("nf_userAgent", "%s onNgpStoreReadDone logoutStore is null",
                                UserAgentImpl.this.getContext().getPackageName());
                    }
                    logE.JSONException(handler, valueOf, sharedLogoutCheckCallback);
                }
            });
        }
    }

    @Override
    public void refreshProfiles(UserAgentCallback callback) {
        new logVx(handler, this,
                serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class))
                .AuthFailureError(callback);
    }

    @Override
    public void removeListener(UserStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void requestMslLogout() {
        clientLogTracker.valueOf("requestMslLogout");
        // No callback is passed, so a refused MSL logout is silent apart from whatever
        // isLogoutBlocked logs.
        if (isLogoutBlocked(null)) {
            return;
        }
        com.netflix.mediaclient.service.DebugEventLogger.logLogout(UserAgent.LogoutReason.MSL.NetworkError());
        String userId = getMSLUserCredentialRegistry().getUserId();
        NoConnectionError userCredentials = eventSender.NetworkError();
        sendRequest(com.netflix.mediaclient.service.user.a.Request.AuthFailureError(
                new LogoutRequestData(userId, null, userCredentials), null));
        // Sign-out runs right away, without waiting for the logout request to finish, and nothing
        // in this path clears logoutInProgress.
        handleSignOut(UserAgent.LogoutReason.MSL);
    }

    @Override
    public synchronized void requestNgpAccessLogout(UserAgent.LogoutReason logoutReason) {
        performClientLogout(logoutReason, null);
    }

    @Override
    public synchronized void requestSharedLogout() {
        if (!serviceManager.getAgent(ConfigurationAgent.class).isSharedLogoutOff()) {
            performClientLogout(UserAgent.LogoutReason.SharedLogout, null);
        }
    }

    @Override
    public void selectProfile(String profilePin, String profileId, UserAgentCallback callback) {
        com.netflix.mediaclient.service.msl.MslAgent mslService = serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class);
        com.netflix.mediaclient.service.e.LoggingAgent eventLogService = serviceManager.getAgent(com.netflix.mediaclient.service.e.LoggingAgent.class);

        (com.netflix.mediaclient.util.ConnectivityUtils.isNetworkConnected(context) ?
                new logV(handler, this, mslService, eventLogService) :
                new TimeoutError(handler, this, mslService, eventLogService))
                .AuthFailureError(profilePin, profileId, callback);
    }

    @Override
    public void startSsoFlow() {
        com.netflix.mediaclient.util.PreferenceUtils.putLong(context, "pref_ngp_logout_serviced_time",
                System.currentTimeMillis());
        com.netflix.mediaclient.util.PreferenceUtils.commit(context);
        // Resets the logout guard, as loginUser does.
        logoutInProgress.set(false);

        ConfigurationAgent configurationAgent = serviceManager.getAgent(ConfigurationAgent.class);
        // When this flag is set, the password UI is shown and the SSO flow is not started.
        if (configurationAgent.isSsoOff()) {
            getPlatformContext().NetworkError().showLoginPasswordUi();

        } else {
            new ParseError(handler, this,
                    serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class),
                    serviceManager.getNgpStore()).values(new ParseError.values() {
                @Override
                public void onSsoLoginComplete(Status status) {
                    com.netflix.mediaclient.b.SdkLog.d("nf_userAgent", "onSsoLoginComplete %s", status);
                    if (status.isSucceeded()) {
                        UserAgentImpl.this.getPlatformContext().NetworkError().showProfileGate(ProfileGateReason.ssoTokenSignIn);
                    } else if (status.getStatusCode() == StatusCode.SIGNIN_NO_SSO_TOKEN
                            || status.getStatusCode() == StatusCode.CONSUME_SSO_TOKEN_FAILURE
                            || status.getStatusCode() == StatusCode.CONSUME_SSO_TOKEN_INVALID) {
                        UserAgentImpl.this.getPlatformContext().NetworkError().showLoginPasswordUi();
                    } else {
                        UserAgentImpl.this.getPlatformContext().NetworkError().launchErrorActivityForStatus(status);
                    }
                }
            });

        }
    }

    final void setUserDataDeletePending(boolean deletePending) {
        deleteUserDataPending = deletePending;
    }

    @Override
    public String getAgentName() {
        return "user";
    }

    /**
     * The order is kept: the SignedOut event is logged first, and listeners are notified last,
     * after local state has been reset.
     */
    private void handleSignOut(UserAgent.LogoutReason logoutReason) {
        Logger.INSTANCE.logEvent(new SignedOut());
        cleanupLogging();
        com.netflix.mediaclient.b.SdkLog.getAppLanguage(context).reset();
        com.netflix.mediaclient.util.a.ServerEndpoint.setEnvironment(context,
                com.netflix.mediaclient.service.configuration.Environment.PROD.getKey());
        eventSender.NetworkError(logoutReason);
        serviceManager.getAgent(com.netflix.mediaclient.service.msl.MslAgent.class).clearCredentials();
        com.netflix.nfgsdk.internal.h.values nfgSdkManager = serviceManager.getAgent(com.netflix.nfgsdk.internal.h.values.class);
        // The lookup can yield null, so the call is skipped in that case.
        if (nfgSdkManager != null) {
            nfgSdkManager.onPlatformEvent();
        }
        serviceManager.getAgent(ConfigurationAgent.class);
        eventSender.ParseError();
        GamesMenuPopupWindow.Companion.reset();
        logWx.NetworkError(handler, listeners, logoutReason);
    }

    private void deferredCleanup() {
        // Any Throwable is swallowed here, unlike the direct call in cleanupLogging, so a failure
        // on the handler thread goes unreported.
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
            // Runs later on the handler, so the cleanup may finish after handleSignOut has
            // returned.
            handler.post(() -> deferredCleanup());
        }
    }

    // Returns true, after notifying the callback, when a logout can't be started.
    private synchronized boolean isLogoutBlocked(UserAgentCallback callback) {
        // The order of the checks sets which status the caller sees: the disabled case wins over
        // not-signed-in, which wins over a logout already running.
        if (!isReady()) {
            Status disabledStatus = com.netflix.mediaclient.android.app.CommonStatus.AGENT_NOT_READY;
            Logger.INSTANCE.logEvent(
                    new ErrorOccurred(ErrorType.identity, new com.netflix.cl.model.game.Error(
                            disabledStatus.getStatusCode().name(),
                            String.valueOf(disabledStatus.getStatusCode().getValue()),
                            null,
                            null)));
            if (callback != null) {
                callback.NetworkError(disabledStatus, null);
            }
            return true;
        } else if (!isUserLoggedIn()) {
            com.netflix.mediaclient.android.app.OkStatus noConnectionError = com.netflix.mediaclient.android.app.CommonStatus.OK;
            if (callback != null) {
                callback.NetworkError(noConnectionError, null);
            }
            return true;
        } else if (logoutInProgress.getAndSet(true)) {
            com.netflix.mediaclient.android.app.OkStatus noConnectionError2 = com.netflix.mediaclient.android.app.CommonStatus.OK;
            if (callback != null) {
                callback.NetworkError(noConnectionError2, null);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs under this object's lock, like the public logout entry points, so their checks and the
     * start of a request do not interleave. SharedLogout is the only reason that skips the tracker
     * call.
     */
    private synchronized void performClientLogout(UserAgent.LogoutReason logoutReason, UserAgentCallback userAgentCallback) {
        if (logoutReason != UserAgent.LogoutReason.SharedLogout) {
            clientLogTracker.valueOf("performClientLogout");
        }
        // When this returns true, the callback has already been answered, so nothing else must
        // answer it here.
        if (!isLogoutBlocked(userAgentCallback)) {
            com.netflix.mediaclient.service.DebugEventLogger.logLogout(logoutReason.NetworkError());
            String userId = getMSLUserCredentialRegistry().getUserId();
            NoConnectionError userCredentials = eventSender.NetworkError();
            sendRequest(
                    com.netflix.mediaclient.service.user.a.Request.AuthFailureError(new LogoutRequestData(userId, null, userCredentials),
                            new com.netflix.mediaclient.service.user.a.AuthFailureError.valueOf() {
                                @Override
                                public void onLogoutRequestDone(String str, Status status) {
                                    // The in-progress flag is cleared before sign-out runs, so a
                                    // listener that starts a new logout is not turned away.
                                    logoutInProgress.set(false);
                                    if (status.isSucceeded()) {
                                        com.netflix.mediaclient.b.SdkLog.i("nf_userAgent",
                                                "Logout was user initiated and it was successfully registered with backend, clear user data...");
                                    } else {
                                        com.netflix.mediaclient.b.SdkLog.e("nf_userAgent",
                                                "Logout was user initiated and it was NOT successfully registered with backend, clear user data...");
                                    }
                                    // Local sign-out happens whether or not the backend accepted
                                    // the logout; both branches above only differ in the log line.
                                    // The callback gets the same status either way.
                                    handleSignOut(logoutReason);
                                    if (userAgentCallback != null) {
                                        userAgentCallback.NetworkError(com.netflix.mediaclient.android.app.CommonStatus.OK, null);
                                    }
                                }
                            }));
        }
    }
}

/*
 * Central SDK object. The constructor sets up crash reporting and early init, then creates the
 * platform and event manager and starts from an empty user state. checkUserAuth drives platform
 * init. On success it stores the user agent and session, registers a user status listener on the
 * first init only, and runs an online or offline sign-in flow. Each flow result and each
 * qualifying status change recomputes the state from the previous one and broadcasts it through
 * the EventManager. Feature accessors build a new implementation on each call, and menu calls go
 * to the UI host.
 */
package com.netflix.nfgsdk.internal;

import android.app.Activity;
import android.content.Context;

import com.netflix.android.api.cloudsave.CloudSave;
import com.netflix.android.api.common.CrashReporterConfig;
import com.netflix.android.api.events.NetflixSdkEventHandler;
import com.netflix.android.api.leaderboard.Leaderboards;
import com.netflix.android.api.msg.NetflixMessaging;
import com.netflix.android.api.netflixsdk.Locale;
import com.netflix.android.api.netflixsdk.NetflixSdk;
import com.netflix.android.api.netflixsdk.NetflixSdkState;
import com.netflix.android.api.player.NetflixPlayerIdentity;
import com.netflix.android.api.stats.Stats;
import com.netflix.cl.Logger;
import com.netflix.cl.model.context.game.GameTextLocale;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.NetflixPlatformProvider;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.service.user.UserStatusListener;
import com.netflix.mediaclient.ui.NetflixActivityStateManager;
import com.netflix.mediaclient.util.ThreadUtils;
import com.netflix.nfgsdk.internal.d.MessagingImpl;

public final class NetflixSdkImpl implements NetflixSdk, InternalSdk {

    final GameAppContext appContext;

    private final NetflixPlatform platform;
    private final EventManager eventManager;

    private com.netflix.nfgsdk.internal.cloudsave.CloudSaveImpl cloudSave;
    private com.netflix.nfgsdk.internal.leaderboard.LeaderboardsImpl leaderboards;
    private com.netflix.nfgsdk.internal.stats.StatsSubmitter stats;
    private MessagingImpl messaging;
    private com.netflix.nfgsdk.internal.playeridentity.PlayerIdentityImpl playerIdentity;

    /**
     * Keeps the user status listener to one registration, even when checkUserAuth and init succeed
     * many times.
     */
    private boolean firstInit = true;
    private UserAgent userAgent;
    private com.netflix.nfgsdk.internal.h.SessionAgent session;
    private com.netflix.mediaclient.service.InitCallback initCallback;

    /**
     * Starts as a state with both parts null. Each update is derived from the previous state by
     * SdkStateUtil.nextState, not built from scratch.
     */
    private NetflixSdkState sdkState;

    public NetflixSdkImpl(final GameAppContext varAppContext) {
        this.appContext = varAppContext;
        // Crash reporting and the crash catcher are set up before the platform is created, so they
        // are already active while it is built.
        com.netflix.mediaclient.service.c.CrashReporterProvider.Companion.get().init(varAppContext.getContext());
        com.netflix.nfgsdk.internal.EarlyInitializer.INSTANCE.init(varAppContext.getContext());
        Context context = varAppContext.getContext();
        com.netflix.mediaclient.service.e.CrashReports.installCrashCatcher(new com.netflix.mediaclient.service.e.d.CrashCatcher(context));

        this.platform = NetflixPlatformProvider.INSTANCE.createNetflixPlatform(varAppContext);
        this.eventManager = new EventManager(this.platform);

        this.sdkState = new NetflixSdkState(null, null);
    }

    /**
     * Precondition: onInitSuccess must have stored the user agent. Both callers, the status
     * listener and the flow result handler, run only after that point.
     */
    final void notifyUserStateChange() {
        if (this.userAgent == null) throw new IllegalArgumentException("You should never call this before userAgent init");

        this.sdkState = SdkStateUtil.nextState(this.userAgent, this.sdkState);

        this.eventManager.onUserStateChange(this.sdkState);
    }

    private void handleFlowResult(String flowResult) {
        // Whatever the flow outcome, the state is recomputed from the user agent and broadcast.
        ThreadUtils.anyThread();
        this.notifyUserStateChange();
    }

    //-------------------------------------------------------------------------

    public final NetflixPlatform getPlatform() {
        return this.platform;
    }

    public final CloudSave cloudSave() {
        // Each call builds a new instance and replaces the stored reference; the same holds for
        // the other feature accessors below.
        cloudSave = new com.netflix.nfgsdk.internal.cloudsave.CloudSaveImpl(com.netflix.nfgsdk.internal.cloudsave.d.CloudSaveClImpl.INSTANCE, this);
        return cloudSave;
    }

    public final Leaderboards leaderboards() {
        leaderboards = new com.netflix.nfgsdk.internal.leaderboard.LeaderboardsImpl(com.netflix.nfgsdk.internal.leaderboard.a.LeaderboardClImpl.INSTANCE, this);
        return leaderboards;
    }

    public final Stats stats() {
        stats = new com.netflix.nfgsdk.internal.stats.StatsSubmitter(com.netflix.nfgsdk.internal.stats.b.StatsClImpl.INSTANCE, this);
        return stats;
    }

    public final NetflixMessaging messaging() {
        messaging = new com.netflix.nfgsdk.internal.d.MessagingImpl(this);
        return messaging;
    }

    public final NetflixPlayerIdentity playerIdentity() {
        playerIdentity = new com.netflix.nfgsdk.internal.playeridentity.PlayerIdentityImpl(this);
        return playerIdentity;
    }

    public final GameAppContext getAppContext() {
        return this.appContext;
    }

    public final void addEventHandler(NetflixSdkEventHandler handler) {
        eventManager.addHandler(handler);
    }

    // ---------------
    // HELPERS/SUPPORT

    @Override public final void checkUserAuth(final Activity activity) {
        // The activity is recorded and foreground tracking started before init is requested, so
        // tracking is active by the time the init callback runs.
        NetflixActivityStateManager.INSTANCE.onCheckUserAuth(activity);

        platform.getServiceManager().getForegroundTracker().startTracking(activity);

        // Each checkUserAuth call replaces the previous callback; a replaced one does nothing when
        // init finishes.
        this.initCallback = new com.netflix.mediaclient.service.InitCallback() {

            @Override public void onInitFailure(Status status) {
                if (initCallback != this) return;
                appContext.getUiHost().onSdkInitFailed(status);
            }

            @Override public void onInitSuccess(UserAgent varAgent) {
                if (initCallback != this) return;
                // Set before anything else in this callback, which satisfies
                // notifyUserStateChange's precondition for the listener and flow below.
                userAgent = varAgent;

                session = platform.getServiceManager().getAgent(com.netflix.nfgsdk.internal.h.SessionAgent.class);

                // The user status listener is only registered on the first init.
                if (firstInit) {
                    firstInit = false;
                    // The first state is computed here without a broadcast; handlers first hear of
                    // a state from the sign-in flow or a later status change.
                    sdkState = com.netflix.nfgsdk.internal.SdkStateUtil.nextState(varAgent, sdkState);

                    varAgent.addListener(new UserStatusListener() {

                        @Override public void onLogin() {}

                        @Override public void onLogout(UserAgent.LogoutReason reason) {
                            // A failure while hiding the menu is only logged, so the state update
                            // below still runs.
                            try {
                                appContext.getUiHost().hideNetflixMenu();
                            } catch (Throwable thr) {
                                com.netflix.mediaclient.b.SdkLog.e("nf_nfgSdk", thr, "Failed hideNetflixMenu!");
                            }
                            // Logouts with the MSL reason hide the menu but send no state change
                            // to handlers.
                            if (reason != UserAgent.LogoutReason.MSL) {
                                notifyUserStateChange();
                            }
                        }

                        @Override public void onProfileChange(boolean changed) {
                            // A profile change event with false changes nothing; only true
                            // triggers a recompute and broadcast.
                            if (changed) {
                                notifyUserStateChange();
                            }
                        }
                    });
                }

                Context context = appContext.getContext();
                // Copies taken here are the values handed to the sign-in flow.
                UserAgent sdkUserAgent = userAgent;
                com.netflix.nfgsdk.internal.h.SessionAgent sdkSession = session;

                // When the activity is gone, no sign-in flow runs, but the launch intent below is
                // still logged.
                boolean bSkipFlow = com.netflix.mediaclient.service.PlatformState.isActivityGone(activity);


                if (!bSkipFlow) {
                    // Checks the network only at this moment and needs a full connection: a
                    // network that is still connecting selects the offline flow.
                    boolean bOnline = com.netflix.mediaclient.util.KeyDerivationParameters.isNetworkConnected(context);

                        // Online and offline use different flows; the result updates the user state.
                        (bOnline
                                ? new OnlineSignInFlow(context, appContext, platform, sdkUserAgent, sdkSession)
                                : new OfflineSignInFlow(context, appContext, platform, sdkUserAgent, sdkSession))
                                .run(v -> NetflixSdkImpl.this.handleFlowResult(v));
                }

                com.netflix.nfgsdk.internal.SdkStateUtil.logLaunchIntent(activity.getIntent());
             }
        };

        // The callback is added before init is started, so an init result cannot be delivered
        // before the callback is registered.
        platform.addInitCallback(this.initCallback);
        platform.init();
    }

    @Override public final CrashReporterConfig getCrashReporterConfig() {
        return com.netflix.mediaclient.service.c.CrashReporterProvider.Companion.get().getConfig(this.appContext.getContext());
    }

    @Override public final String getSdkVersion() {
        // Same string as the ngpSdkVer request header.
        return "0.8.2+1999.afc87951";
    }

    @Override public final void hideNetflixAccessButton(Activity activity) {
        // Both names behave the same: they record the activity state, then ask the UI host to hide
        // the menu.
        this.hideNetflixMenu(activity);
    }

    @Override public final void hideNetflixMenu(Activity activity) {
        NetflixActivityStateManager.INSTANCE.onCheckUserAuth(activity);

        this.appContext.getUiHost().hideNetflixMenu();
    }

    @Override public final void leaveBreadcrumb(String breadcrumb) {
        com.netflix.mediaclient.service.c.CrashReporterProvider.Companion.get().leaveBreadcrumb(breadcrumb);
    }

    @Override public final void logHandledException(Throwable throwable) {
        com.netflix.mediaclient.service.c.CrashReporterProvider.Companion.get().logHandledException(throwable);
        com.netflix.mediaclient.service.e.CrashReports.logHandledException(throwable);
    }

    @Override public final void sendCLEvent(String varClientEventType, String varClientEventContext) {
        Logger.INSTANCE.logEvent(new com.netflix.nfgsdk.internal.e.ClientEvent(varClientEventType, varClientEventContext));
    }

    // Joins language, country and variant with "_", skipping missing parts.
    @Override public final void setLocale(Locale gameLocale) {
        Logger loggerClient = Logger.INSTANCE;
        String logLocale = "";

        // Examples: language "en" and country "US" give "en_US"; only country "GB" and variant "x"
        // give "GB_x"; a null locale gives "".
        if (gameLocale != null) {
            StringBuilder sb = new StringBuilder();
            boolean bLangHead = false;

            if (gameLocale.language != null) {
                sb.append(gameLocale.language);
                bLangHead = true;
            }
            if (gameLocale.country != null) {
                if (bLangHead) {
                    sb.append("_");
                }
                sb.append(gameLocale.country);
                bLangHead = true;
            }
            if (gameLocale.variant != null) {
                if (bLangHead) {
                    sb.append("_");
                }
                sb.append(gameLocale.variant);
            }
            logLocale = sb.toString();
        }
        // Adds a new locale context to the logger on every call, including an empty one.
        loggerClient.addContext(new GameTextLocale(logLocale));
    }

    @Override public final void showNetflixAccessButton(Activity activity) {
        // The access button is the menu shown with a fixed balance value of 2.
        showNetflixMenu(activity, 2);
    }

    @Override public final void showNetflixMenu(Activity activity, int balance) {
        NetflixActivityStateManager.INSTANCE.onCheckUserAuth(activity);
        // Passes the current user agent, which stays null until init first succeeds.
        this.appContext.getUiHost().createMenuView(userAgent, activity, balance);
    }
}

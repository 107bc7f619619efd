/*
 * Fans SDK events out to a concurrent set of handlers. When the session agent becomes ready, it
 * joins that set, and listeners for app foreground/background and Netflix UI visibility are
 * registered. Visibility changes are broadcast to every handler as visible/hidden events.
 * Foreground and background go only to the session. If the agent fails, the session reference is
 * cleared, and the lifecycle listener then skips it.
 */
package com.netflix.nfgsdk.internal;

import com.netflix.android.api.events.NetflixSdkEventHandler;
import com.netflix.android.api.netflixsdk.NetflixSdkState;
import com.netflix.mediaclient.service.Agent;
import com.netflix.mediaclient.service.AgentReadyListener;
import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.NetflixPlatformProvider;
import com.netflix.mediaclient.ui.UiVisibilityManager;
import com.netflix.mediaclient.util.ThreadUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class EventManager implements NetflixSdkEventHandler {

    /**
     * A ConcurrentHashMap key set: the same handler added twice is kept once, and iteration does
     * not throw when handlers are added during a dispatch.
     */
    private final Set<NetflixSdkEventHandler> handlers = ConcurrentHashMap.newKeySet();

    /**
     * Null until the session agent is ready, and set back to null by onFailed. Readers copy it to
     * a local before checking.
     */
    private com.netflix.nfgsdk.internal.h.SessionAgent session;

    private com.netflix.mediaclient.android.app.ForegroundTracker appLifecycle;


    /**
     * Registration happens here, but the session, lifecycle and UI listeners are wired only later,
     * inside the ready callback.
     */
    public EventManager(NetflixPlatform platform) {
        NetflixPlatformProvider.INSTANCE.registerAgentReadyListener(com.netflix.nfgsdk.internal.h.SessionAgent.class,
          new AgentReadyListener() {

            @Override public void onFailed() {
                // After a failure, the lifecycle listener finds no session and logs an error on
                // background instead of forwarding.
                session = null;
            }

            @Override public void onReady(Agent varAgent) {
                onSessionReady((com.netflix.nfgsdk.internal.h.SessionAgent) varAgent);
            }

            // Once the session is ready it receives SDK events, and lifecycle and UI visibility listeners are registered.
            private void onSessionReady(final com.netflix.nfgsdk.internal.h.SessionAgent varSession) {
                session = varSession;
                addHandler(session);

                // The lifecycle source comes from the platform's service manager, so the platform
                // must be available when the agent becomes ready.
                appLifecycle = platform.getServiceManager().getForegroundTracker();
                appLifecycle.addListener(appLifecycleListener);

                UiVisibilityManager.INSTANCE.registerUiVisibilityChangeListener(uiVisibilityListener);
            }
        });
    }

    public final void addHandler(NetflixSdkEventHandler handler) {
        handlers.add(handler);
    }

    @Override
    public final void onUserStateChange(NetflixSdkState state) {
        ThreadUtils.anyThread();
        // Handlers are called in turn on the calling thread; an exception from one stops delivery
        // to the rest.
        for (NetflixSdkEventHandler handler : this.handlers) {
            handler.onUserStateChange(state);
        }
    }

    private UiVisibilityManager.UiVisibilityListener uiVisibilityListener = new UiVisibilityManager.UiVisibilityListener() {
        // Turns the single boolean into the two broadcast events, so visibility reaches every
        // handler and not only the session.
        @Override public void onNetflixUiVisibilityChange(boolean visible) {
            com.netflix.mediaclient.b.SdkLog.d("nf_eventMgr", "onNetflixUiVisibilityChange %b", Boolean.valueOf(visible));
            if (visible) {
                onNetflixUiVisible();
            } else {
                onNetflixUiHidden();
            }
        }
    };

    // Forwards app lifecycle changes to the session, if there is one.
    private com.netflix.mediaclient.android.app.ForegroundTracker.Listener appLifecycleListener = new com.netflix.mediaclient.android.app.ForegroundTracker.Listener() {
        @Override public void onForeground(com.netflix.mediaclient.android.app.ForegroundTracker activity) {
            // Reading the field once into a local keeps a concurrent onFailed from nulling it
            // between the check and the call.
            com.netflix.nfgsdk.internal.h.SessionAgent vSession = session;
            if (vSession != null) {
                vSession.onForeground();
            }
        }

        @Override public void onBackground(com.netflix.mediaclient.android.app.ForegroundTracker activity) {
            // Logged at info because background delivery is the case traced in the log, unlike
            // foreground.
            com.netflix.mediaclient.b.SdkLog.i("nf_eventMgr", "onBackground:: received");
            com.netflix.nfgsdk.internal.h.SessionAgent vSession = session;
            if (vSession != null) {
                com.netflix.mediaclient.b.SdkLog.i("nf_eventMgr", "onBackground:: received and passed to session!");
                vSession.onBackground();
            } else {
                com.netflix.mediaclient.b.SdkLog.e("nf_eventMgr", "onBackground:: received, session missing!");
            }
        }
    };

    //-------------------------------------------------------------------------

    @Override
    public final void onNetflixUiVisible() {
        ThreadUtils.anyThread();
        // Delivered to every registered handler, including the session once it is ready.
        for (NetflixSdkEventHandler handler : this.handlers) {
            handler.onNetflixUiVisible();
        }
    }

    @Override
    public final void onNetflixUiHidden() {
        ThreadUtils.anyThread();
        for (NetflixSdkEventHandler handler : this.handlers) {
            handler.onNetflixUiHidden();
        }
    }
}

/*
 * Drives a SessionEventSender's start, stop and heartbeat calls from profile activation and
 * foreground state, and logs each app state change. The constructor reads the starting state from
 * the service manager, registers a pause/resume listener, may start right away, and posts a
 * heartbeat loop on the worker thread. onForeground, onBackground, onProfileSwitch and the
 * listener's onPause and onResume each re-read profile activation from userAgent before deciding.
 * pollStarted decides whether a start or a stop is due. resumeHandled and foregrounded decide
 * which resume path may start.
 */
package com.netflix.nfgsdk.internal.h;

import android.os.Handler;

import com.netflix.cl.Logger;
import com.netflix.cl.model.context.game.EngagementState;
import com.netflix.cl.model.event.discrete.game.AppStateChanged;
import com.netflix.cl.model.game.AppStateType;
import com.netflix.cl.model.game.EngagementType;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.nfgsdk.internal.graphql.data.d.SessionEventSender;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks foreground state and profile activation. pollStarted pairs eventSink.start() with
 * eventSink.stop(), so neither call repeats until the other has run.
 */
public final class AppStateTracker {
    /**
     * Heartbeat period used by schedulePoll; 60 seconds gives 60000 ms.
     */
    private static long checkDelayMillis;
    // 60 seconds
    static {
        checkDelayMillis = TimeUnit.SECONDS.toMillis(60L);
    }
    private AtomicBoolean pollStarted;
    /**
     * True once a start has been claimed for the current resume cycle. onForeground needs it true
     * to start, and onResume needs it false and sets it.
     */
    private  AtomicBoolean resumeHandled;
    private com.netflix.mediaclient.android.app.ForegroundTracker appStatus;
    private UserAgent userAgent;
    /**
     * Cached profile activation, refreshed at the top of each callback; onProfileSwitch compares
     * the old and new values to find a transition.
     */
    private boolean profileActive;
    private com.netflix.nfgsdk.e.PauseResumeTracker lifecycle;
    /**
     * Set by onPause and cleared by onResume, so it records that a pause came before the next
     * resume.
     */
    private boolean foregrounded;
    /**
     * Written by onForeground, onBackground and the constructor; read only by onProfileSwitch.
     */
    private boolean appInForeground;
    private final SessionEventSender eventSink;
    private final Handler handler;
    private com.netflix.nfgsdk.e.PauseResumeTracker.Listener listener;
    /**
     * Posted once by the constructor and then reposted by schedulePoll itself, so it forms an
     * endless 60-second loop on the worker looper.
     */
    private final Runnable pollRunnable = new Runnable() {
    @Override
    public final void run() {
            schedulePoll();
        }
    };
    /**
     * Sends a heartbeat only while appStatus reports the foreground. Removing pending copies
     * before posting keeps at most one queued run, even if this is called twice.
     */
    private void schedulePoll() {
        if (appStatus.isInForeground()) {
            eventSink.heartbeat();
        }
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, checkDelayMillis);
    }
    /**
     * Acts only on a transition. Active to inactive stops if started. Inactive to active starts
     * only when appInForeground is true and nothing is started. An unchanged value makes no call.
     */
    public final void onProfileSwitch() {
        boolean wasActive = profileActive;
        profileActive = userAgent.isCurrentProfileActivated();
        if (wasActive && !profileActive) {
            if (pollStarted.get()) {
                eventSink.stop();
                pollStarted.set(false);
            }
            return;
        }
        if (!wasActive && profileActive && appInForeground && !pollStarted.get()) {
            eventSink.start();
            pollStarted.set(true);
        }
    }
    public final void onBackground() {
        // The chained assignment also refreshes profileActive. The stop here depends on the
        // profile still being active; an inactive profile leaves the stop to onProfileSwitch.
        boolean active = profileActive = userAgent.isCurrentProfileActivated();
        appInForeground = false;
        if (active && pollStarted.get()) {
            eventSink.stop();
            pollStarted.set(false);
        }
        Logger.INSTANCE.addContext(new EngagementState(EngagementType.inactive));
        Logger.INSTANCE.logEvent(new AppStateChanged(eventSink.getSessionId(), AppStateType.backgrounded, AppStateType.foregrounded));
    }
    public final void onForeground() {

        profileActive = userAgent.isCurrentProfileActivated();
        appInForeground = true;

        Logger.INSTANCE.addContext(new EngagementState(EngagementType.active));
        Logger.INSTANCE.logEvent(new AppStateChanged(eventSink.getSessionId(), AppStateType.foregrounded, AppStateType.backgrounded));
        // Restarts on foreground only after the onResume callback has set resumeHandled.
        if (resumeHandled.get() && profileActive && !pollStarted.get()) {
            eventSink.start();
            pollStarted.set(true);
        }
    }
    public AppStateTracker(com.netflix.mediaclient.service.ServiceManager provider,  SessionEventSender eventSink) {
        resumeHandled = new AtomicBoolean(false);
        pollStarted = new AtomicBoolean(false);
        listener = new com.netflix.nfgsdk.e.PauseResumeTracker.Listener() {
            @Override
            public void onPause() {
                profileActive = userAgent.isCurrentProfileActivated();
                if (pollStarted.get() && profileActive) {
                    // Clearing resumeHandled lets the next onResume callback start again.
                    resumeHandled.set(false);
                    eventSink.stop();
                    pollStarted.set(false);
                }
                foregrounded = true;
            }
            @Override
            public void onResume() {
                profileActive = userAgent.isCurrentProfileActivated();
                if (foregrounded) {
                    if (!resumeHandled.getAndSet(true) && profileActive && !pollStarted.get()) {
                        eventSink.start();
                        pollStarted.set(true);
                    }
                }
                // Reset so onResume acts only once per preceding onPause callback.
                foregrounded = false;
            }
        };
        this.eventSink = eventSink;
        // Bound to the worker thread's looper, so pollRunnable and its heartbeats run on that
        // thread.
        this.handler = new Handler(provider.getWorkerThread().getLooper());
        this.appStatus = provider.getForegroundTracker();
        this.lifecycle = provider.getPauseResumeTracker();
        this.lifecycle.addListener(listener);
        this.userAgent = provider.getAgent(UserAgent.class);
        this.profileActive = this.userAgent.isCurrentProfileActivated();
        this.appInForeground = appStatus.isInForeground();
        // A started count of zero blocks the start at construction even when the app is
        // foregrounded with an active profile.
        boolean hasSessions = appStatus.getStartedCount() > 0;

        // Starts at construction only when the profile is active, the app is in the foreground and
        // appStatus.getStartedCount() is above zero. resumeHandled is set so the first
        // onResume callback does not start again.
        if (profileActive && appInForeground && hasSessions) {
            resumeHandled.set(true);
            eventSink.start();
            pollStarted.set(true);
        }

        // The heartbeat loop begins whether or not a start happened; heartbeats then depend only
        // on the foreground check.
        handler.post(pollRunnable);

        // The first logged state uses none as its previous value, since nothing was recorded
        // before.
        AppStateType initialState;
        if (appStatus.isInForeground()) {
            initialState = AppStateType.foregrounded;
        } else {
            initialState = AppStateType.backgrounded;
        }
        Logger.INSTANCE.logEvent(new AppStateChanged(eventSink.getSessionId(), initialState, AppStateType.none));
    }

}

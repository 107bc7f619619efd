/*
 * Registered as activity lifecycle callbacks, it forwards every activity pause and resume to each
 * added listener, whichever activity it was, and ignores the other lifecycle events. Listeners
 * live in a copy-on-write set, so one can be added from another thread, or during a notification,
 * without disturbing the loop in progress.
 */
package com.netflix.nfgsdk.e;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tells its listeners when an activity of the app pauses and resumes. */
public final class PauseResumeTracker implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        /** An activity paused. */
        void onPause();

        /** An activity resumed. */
        void onResume();
    }

    /**
     * Set semantics: a listener added twice is still notified once per event.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When the app moves from one of its activities to another, Android pauses the first
        // before resuming the second, so listeners get onPause and then onResume.
        for (Listener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Listener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

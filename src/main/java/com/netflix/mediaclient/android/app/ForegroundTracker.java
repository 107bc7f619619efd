/*
 * Keeps a weakly held set of started activities under the object lock. Lifecycle callbacks add and
 * remove entries. Listeners are called outside the lock, and only when the set goes from empty to
 * non-empty or back to empty. Tracking begins only after startTracking, which registers this
 * tracker and the extra callbacks with the Application once.
 */
package com.netflix.mediaclient.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks whether the app is in the foreground (one of its activities is started) and tells its
 * listeners when that changes. It starts tracking when it is given the game's current activity.
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        /** The app came to the foreground. */
        void onForeground(ForegroundTracker tracker);

        /** The app went to the background. */
        void onBackground(ForegroundTracker tracker);
    }

    /**
     * Copy-on-write, so a listener can be added while another thread iterates the set during a
     * notification.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Holds no strong reference to activities; a collected activity leaves the set without any
     * listener call.
     */
    private final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<>());
    private final Application.ActivityLifecycleCallbacks[] alsoRegistered;
    /**
     * Null until the first startTracking, and its null check makes the registration happen only
     * once.
     */
    private Application application;

    /** The given callbacks are registered with the app together with this tracker. */
    public ForegroundTracker(Application.ActivityLifecycleCallbacks... alsoRegistered) {
        this.alsoRegistered = alsoRegistered;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Takes the game's current activity, which counts as started. */
    public void startTracking(Activity activity) {
        synchronized (this) {
            if (application == null) {
                application = activity.getApplication();
                application.registerActivityLifecycleCallbacks(this);
                for (Application.ActivityLifecycleCallbacks callbacks : alsoRegistered) {
                    application.registerActivityLifecycleCallbacks(callbacks);
                }
            }
        }
        if (!activity.isFinishing()) {
            onActivityStarted(activity);
        }
    }

    /** In the foreground. */
    public synchronized boolean isInForeground() {
        return !started.isEmpty();
    }

    /** The number of started activities. */
    public synchronized int getStartedCount() {
        return started.size();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean foreground;
        synchronized (this) {
            boolean wasEmpty = started.isEmpty();
            // Set.add returns false for an activity already present, so a duplicate start never
            // notifies. Example: A starts with the set empty, which fires onForeground; B starts
            // next and is added without a call.
            foreground = started.add(activity) && wasEmpty;
        }
        if (foreground) {
            for (Listener listener : listeners) {
                listener.onForeground(this);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background;
        synchronized (this) {
            // Continuing the example, A stopping leaves B in the set and calls nothing; B stopping
            // empties the set and calls onBackground once.
            background = started.remove(activity) && started.isEmpty();
        }
        if (background) {
            for (Listener listener : listeners) {
                listener.onBackground(this);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroyed activity is removed as if stopped; one that already stopped is not in the
        // set, so nothing fires twice.
        onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

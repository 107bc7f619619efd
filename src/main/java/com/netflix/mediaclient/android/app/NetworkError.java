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
public final class NetworkError implements Application.ActivityLifecycleCallbacks {
    public interface valueOf {
        /** The app came to the foreground. */
        void values(NetworkError tracker);

        /** The app went to the background. */
        void AuthFailureError(NetworkError tracker);
    }

    private final Set<valueOf> listeners = new CopyOnWriteArraySet<>();
    private final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<>());
    private final Application.ActivityLifecycleCallbacks[] alsoRegistered;
    private Application application;

    /** The given callbacks are registered with the app together with this tracker. */
    public NetworkError(Application.ActivityLifecycleCallbacks... alsoRegistered) {
        this.alsoRegistered = alsoRegistered;
    }

    public void NetworkError(valueOf listener) {
        listeners.add(listener);
    }

    /** Takes the game's current activity, which counts as started. */
    public void NetworkError(Activity activity) {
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
    public synchronized boolean AuthFailureError() {
        return !started.isEmpty();
    }

    /** The number of started activities. */
    public synchronized int JSONException() {
        return started.size();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean foreground;
        synchronized (this) {
            boolean wasEmpty = started.isEmpty();
            foreground = started.add(activity) && wasEmpty;
        }
        if (foreground) {
            for (valueOf listener : listeners) {
                listener.values(this);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background;
        synchronized (this) {
            background = started.remove(activity) && started.isEmpty();
        }
        if (background) {
            for (valueOf listener : listeners) {
                listener.AuthFailureError(this);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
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

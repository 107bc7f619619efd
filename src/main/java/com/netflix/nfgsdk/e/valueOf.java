package com.netflix.nfgsdk.e;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tells its listeners when an activity of the app pauses and resumes. */
public final class valueOf implements Application.ActivityLifecycleCallbacks {
    public interface valueOf_2 {
        /** An activity paused. */
        void valueOf();

        /** An activity resumed. */
        void AuthFailureError();
    }

    private final Set<valueOf_2> listeners = new CopyOnWriteArraySet<>();

    public void NetworkError(valueOf_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (valueOf_2 listener : listeners) {
            listener.valueOf();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (valueOf_2 listener : listeners) {
            listener.AuthFailureError();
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

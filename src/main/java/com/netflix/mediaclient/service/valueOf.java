package com.netflix.mediaclient.service;

import android.os.HandlerThread;

import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

/** The service manager: the agents, the worker thread, the app's state trackers and the shared store. */
public interface valueOf {
    /** The worker thread the agents run on. */
    HandlerThread valueOf();

    /** The agent of that class, or null. */
    <T extends Agent> T AuthFailureError(Class<T> clazz);

    /** The agent of that name, or null. */
    Agent AuthFailureError(String name);

    /** The app's foreground tracker. */
    com.netflix.mediaclient.android.app.NetworkError AuthFailureError();

    /** The activity pause/resume tracker. */
    com.netflix.nfgsdk.e.valueOf values();

    NgpStoreApi JSONException();

    /** onReady once the agent of that class has started successfully; onFailed otherwise. */
    <T extends Agent> void NetworkError(Class<T> clazz, AgentReadyListener<T> listener);
}

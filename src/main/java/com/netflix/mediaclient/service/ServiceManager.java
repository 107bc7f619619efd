/*
 * Lets agents reach one another by class or by name, and reach shared resources: the worker thread
 * whose looper backs their handlers, two app-state trackers and the shared store. Neither look-up
 * promises a match, so callers check for null.
 */
package com.netflix.mediaclient.service;

import android.os.HandlerThread;

import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

/** The service manager: the agents, the worker thread, the app's state trackers and the shared store. */
public interface ServiceManager {
    /** The worker thread the agents run on. */
    HandlerThread getWorkerThread();

    /** The agent of that class, or null. */
    <T extends Agent> T getAgent(Class<T> clazz);

    /** The agent of that name, or null. */
    Agent getAgent(String name);

    /** The app's foreground tracker. */
    com.netflix.mediaclient.android.app.ForegroundTracker getForegroundTracker();

    /** The activity pause/resume tracker. */
    com.netflix.nfgsdk.e.PauseResumeTracker getPauseResumeTracker();

    NgpStoreApi getNgpStore();

    /** onReady once the agent of that class has started successfully; onFailed otherwise. */
    <T extends Agent> void registerAgentReadyListener(Class<T> clazz, AgentReadyListener<T> listener);
}

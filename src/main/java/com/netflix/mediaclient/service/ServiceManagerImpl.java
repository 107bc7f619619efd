/*
 * Keeps a copy of the agent array and answers look-ups by a linear scan that returns the first
 * match. The constructor starts a worker thread named "nf_platform". Its looper backs the store's
 * handler and, through setServiceManager, every agent's handler, so work the agents post runs on
 * that one thread. Ready listeners are passed on to the agent's own queue.
 */
package com.netflix.mediaclient.service;

import android.os.Handler;
import android.os.HandlerThread;

import com.netflix.nfgsdk.internal.PlatformClientContext;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

/** The platform's service manager. */
public class ServiceManagerImpl implements ServiceManager {
    private final Agent[] agents;
    private final HandlerThread worker;
    private final com.netflix.nfgsdk.e.PauseResumeTracker pauseTracker = new com.netflix.nfgsdk.e.PauseResumeTracker();
    /**
     * Built from the pause tracker declared above; field initializers run in order, so that
     * tracker already exists here.
     */
    private final com.netflix.mediaclient.android.app.ForegroundTracker appState =
            new com.netflix.mediaclient.android.app.ForegroundTracker(pauseTracker);
    private final NgpStoreApi store;

    public ServiceManagerImpl(PlatformClientContext context, Agent[] agents) {
        this.agents = agents.clone();
        worker = new HandlerThread("nf_platform");
        worker.start();
        store = new NgpStoreApi(context.getContext(), new Handler(worker.getLooper()));
    }

    @Override
    public HandlerThread getWorkerThread() {
        return worker;
    }

    @Override
    public <T extends Agent> T getAgent(Class<T> clazz) {
        for (Agent agent : agents) {
            // isInstance also matches subclasses and interfaces, so asking for an interface
            // returns the first agent that implements it.
            if (clazz.isInstance(agent)) {
                return clazz.cast(agent);
            }
        }
        return null;
    }

    @Override
    public Agent getAgent(String name) {
        for (Agent agent : agents) {
            if (agent.getAgentName().equals(name)) {
                return agent;
            }
        }
        return null;
    }

    @Override
    public com.netflix.mediaclient.android.app.ForegroundTracker getForegroundTracker() {
        return appState;
    }

    @Override
    public com.netflix.nfgsdk.e.PauseResumeTracker getPauseResumeTracker() {
        return pauseTracker;
    }

    @Override
    public NgpStoreApi getNgpStore() {
        return store;
    }

    @Override
    public <T extends Agent> void registerAgentReadyListener(Class<T> clazz, AgentReadyListener<T> listener) {
        T agent = getAgent(clazz);
        if (agent == null) {
            // With no matching agent, failure is reported at once; otherwise the cast treats every
            // agent as a ServiceAgent.
            listener.onFailed();
        } else {
            ((ServiceAgent) agent).whenReady(listener);
        }
    }
}

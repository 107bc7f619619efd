package com.netflix.mediaclient.service;

import android.os.Handler;
import android.os.HandlerThread;

import com.netflix.nfgsdk.internal.PlatformClientContext;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

/** The platform's service manager. */
public class JSONException implements valueOf {
    private final Agent[] agents;
    private final HandlerThread worker;
    private final com.netflix.nfgsdk.e.valueOf pauseTracker = new com.netflix.nfgsdk.e.valueOf();
    private final com.netflix.mediaclient.android.app.NetworkError appState =
            new com.netflix.mediaclient.android.app.NetworkError(pauseTracker);
    private final NgpStoreApi store;

    public JSONException(PlatformClientContext context, Agent[] agents) {
        this.agents = agents.clone();
        worker = new HandlerThread("nf_platform");
        worker.start();
        store = new NgpStoreApi(context.AuthFailureError(), new Handler(worker.getLooper()));
    }

    @Override
    public HandlerThread valueOf() {
        return worker;
    }

    @Override
    public <T extends Agent> T AuthFailureError(Class<T> clazz) {
        for (Agent agent : agents) {
            if (clazz.isInstance(agent)) {
                return clazz.cast(agent);
            }
        }
        return null;
    }

    @Override
    public Agent AuthFailureError(String name) {
        for (Agent agent : agents) {
            if (agent.valueOf().equals(name)) {
                return agent;
            }
        }
        return null;
    }

    @Override
    public com.netflix.mediaclient.android.app.NetworkError AuthFailureError() {
        return appState;
    }

    @Override
    public com.netflix.nfgsdk.e.valueOf values() {
        return pauseTracker;
    }

    @Override
    public NgpStoreApi JSONException() {
        return store;
    }

    @Override
    public <T extends Agent> void NetworkError(Class<T> clazz, AgentReadyListener<T> listener) {
        T agent = AuthFailureError(clazz);
        if (agent == null) {
            listener.onFailed();
        } else {
            ((AuthFailureError) agent).whenReady(listener);
        }
    }
}

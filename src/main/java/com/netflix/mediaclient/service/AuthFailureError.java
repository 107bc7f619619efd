package com.netflix.mediaclient.service;

import android.content.Context;
import android.os.Handler;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.webclient.ServerRequest;
import com.netflix.nfgsdk.internal.PlatformClientContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of every agent. It keeps the context, the service manager and a handler on the platform's
 * worker thread; runs its init ({@link #ServerError()}) on that handler; and reports the result
 * ({@link #NetworkError(Status)}) once, first to the agent's ready listeners, then to the platform.
 */
public abstract class AuthFailureError implements Agent {
    protected Context values_3;
    protected Handler AuthFailureError_3;
    protected valueOf JSONException_3;

    /** The names of the agents this one depends on. */
    final String[] dependencies;
    private final PlatformClientContext context;
    private final Set<String> startedDependencies = new HashSet<>();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final List<AgentReadyListener<?>> readyListeners = new ArrayList<>();
    private values listener;
    private Status initStatus;

    protected AuthFailureError(PlatformClientContext context, String[] dependencies) {
        this.context = context;
        this.values_3 = context.AuthFailureError();
        this.dependencies = dependencies.clone();
    }

    /** Takes the service manager and the worker thread. */
    public void JSONException(valueOf serviceManager) {
        JSONException_3 = serviceManager;
        AuthFailureError_3 = new Handler(serviceManager.valueOf().getLooper());
    }

    /** Starts the init on the agent's handler; the result goes to the listener. */
    public final void NetworkError(values listener) {
        if (started.getAndSet(true)) {
            return;
        }
        this.listener = listener;
        AuthFailureError_3.post(this::ServerError);
    }

    /** The agent's init; it ends with {@link #NetworkError(Status)}. */
    public abstract void ServerError();

    /** Reports the init result; only the first report counts. */
    protected final void NetworkError(Status status) {
        List<AgentReadyListener<?>> ready;
        synchronized (this) {
            if (initStatus != null) {
                return;
            }
            initStatus = status;
            ready = new ArrayList<>(readyListeners);
            readyListeners.clear();
        }
        for (AgentReadyListener<?> l : ready) {
            tell(l);
        }
        if (listener != null) {
            listener.JSONException(this, status);
        }
    }

    /** onReady or onFailed once the init is done (at once if it is). */
    final void whenReady(AgentReadyListener<?> l) {
        synchronized (this) {
            if (initStatus == null) {
                readyListeners.add(l);
                return;
            }
        }
        tell(l);
    }

    @SuppressWarnings("unchecked")
    private void tell(AgentReadyListener<?> l) {
        if (ParseError()) {
            ((AgentReadyListener<Agent>) l).onReady(this);
        } else {
            l.onFailed();
        }
    }

    /** The init succeeded. */
    public synchronized boolean ParseError() {
        return initStatus != null && initStatus.isSucceeded();
    }

    @Override
    public boolean JSONException() {
        return started.get();
    }

    @Override
    public synchronized boolean AuthFailureError(String finishedAgentName) {
        startedDependencies.add(finishedAgentName);
        return !started.get() && startedDependencies.containsAll(Arrays.asList(dependencies));
    }

    public PlatformClientContext values() {
        return context;
    }

    public Context a_() {
        return values_3;
    }

    /** Sends a request to the server; see {@link ServerRequest}. */
    public void NetworkError(ServerRequest request) {
        request.send(values_3, AuthFailureError_3);
    }

    /** Told by the platform on its events (connectivity change, sign-out). */
    public void logVx() {
    }
}

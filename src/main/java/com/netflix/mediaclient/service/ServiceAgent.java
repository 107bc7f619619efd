/*
 * Agents go through calls in a fixed order: setServiceManager gives them a handler, init posts
 * doInit once, and the subclass ends with initCompleted, which fixes the status for good.
 * Listeners added through whenReady before that are queued and drained on completion; later ones
 * are answered at once. onDependencyStarted is fed the names of finished agents and answers
 * whether this one may start now.
 */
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
 * worker thread; runs its init ({@link #doInit()}) on that handler; and reports the result
 * ({@link #initCompleted(Status)}) once, first to the agent's ready listeners, then to the platform.
 */
public abstract class ServiceAgent implements Agent {
    protected Context context;
    protected Handler handler;
    protected ServiceManager serviceManager;

    /** The names of the agents this one depends on. */
    final String[] dependencies;
    private final PlatformClientContext platformContext;
    /**
     * Names of finished agents; a name reported twice is kept once.
     */
    private final Set<String> startedDependencies = new HashSet<>();
    /**
     * Set by the first init call; from then on onDependencyStarted answers false.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final List<AgentReadyListener<?>> readyListeners = new ArrayList<>();
    private AgentInitListener listener;
    /**
     * Null until initCompleted runs; once set, it never changes.
     */
    private Status initStatus;

    protected ServiceAgent(PlatformClientContext platformContext, String[] dependencies) {
        this.platformContext = platformContext;
        this.context = platformContext.getContext();
        this.dependencies = dependencies.clone();
    }

    /** Takes the service manager and the worker thread. */
    public void setServiceManager(ServiceManager serviceManager) {
        this.serviceManager = serviceManager;
        // init posts to this handler, so this call has to come first.
        handler = new Handler(serviceManager.getWorkerThread().getLooper());
    }

    /** Starts the init on the agent's handler; the result goes to the listener. */
    public final void init(AgentInitListener listener) {
        // getAndSet checks and marks in one step, so two racing calls start doInit only once; the
        // second caller's listener is dropped.
        if (started.getAndSet(true)) {
            return;
        }
        this.listener = listener;
        handler.post(this::doInit);
    }

    /** The agent's init; it ends with {@link #initCompleted(Status)}. */
    public abstract void doInit();

    /** Reports the init result; only the first report counts. */
    protected final void initCompleted(Status status) {
        List<AgentReadyListener<?>> ready;
        // The status is set and the queue is copied and emptied under one lock. A racing whenReady
        // either lands in the queue before the copy or sees the status set. Listeners are then
        // told outside the lock.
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
            listener.onAgentInitDone(this, status);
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
        if (isReady()) {
            ((AgentReadyListener<Agent>) l).onReady(this);
        } else {
            l.onFailed();
        }
    }

    /** The init succeeded. */
    public synchronized boolean isReady() {
        return initStatus != null && initStatus.isSucceeded();
    }

    @Override
    public boolean isInitStarted() {
        return started.get();
    }

    @Override
    public synchronized boolean onDependencyStarted(String finishedAgentName) {
        startedDependencies.add(finishedAgentName);
        // Example: with dependencies {"config"}, a report of "config" returns true if init has not
        // run yet. With no dependencies, the first report of any name returns true.
        return !started.get() && startedDependencies.containsAll(Arrays.asList(dependencies));
    }

    public PlatformClientContext getPlatformContext() {
        return platformContext;
    }

    public Context getContext() {
        return context;
    }

    /** Sends a request to the server; see {@link ServerRequest}. */
    public void sendRequest(ServerRequest request) {
        request.send(context, handler);
    }

    /** Told by the platform on its events (connectivity change, sign-out). */
    public void onPlatformEvent() {
    }
}

/*
 * Coordinates SDK startup. The constructor gives every agent the ServiceManager and builds an
 * AgentDependencyGraph. init starts the root agents and arms a timeout, and agentListener starts
 * dependents as each agent succeeds. Every path ends in finish, whose full body runs once: it
 * stores the result in platformState, cancels the timeout, answers queued InitCallbacks and logs
 * the outcome. On a first success finish also registers a connectivity receiver, whose debounced
 * check notifies the logging agent. finish, init, addInitCallback and isReady share the object
 * lock, and the started and finished flags gate init and finish.
 */
package com.netflix.mediaclient.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.ThreadUtils
import com.netflix.nfgsdk.internal.PlatformClientContext
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The main implementation of NetflixPlatform interface.
 */
internal class NetflixPlatformImpl(
    private val platformClientContext: PlatformClientContext,
    targetAgents: Array<Agent?>, dependentAgents: Array<Agent?>
) :
    NetflixPlatform {
    /**
     * Armed when init starts. If init has not finished when it expires, finish runs with a timeout
     * status.
     */
    private var timeoutMillis: Long = 90000 // 90 seconds
    private var serviceManager: ServiceManager
    /**
     * Bound to the main looper, so the timeout and the debounced network check both run on the
     * main thread.
     */
    private val mainHandler: Handler
    /**
     * Runs on the ServiceManager's worker thread and carries the delayed task posted during
     * construction.
     */
    private val workerHandler: Handler
    private val started = AtomicBoolean(false)
    /**
     * Flips once, in the first finish. addInitCallback reads it to choose between queueing a
     * callback and answering it at once.
     */
    private val finished = AtomicBoolean(false)
    /**
     * Result replayed to callbacks that register after finish. It holds a default status until
     * finish replaces it.
     */
    private var platformState = PlatformState(com.netflix.mediaclient.android.app.CommonStatus.INIT_NOT_FINISHED, null)
    /**
     * Callbacks registered before finish. This is a set, so an equal callback added twice is
     * notified once.
     */
    private val pendingCallbacks: MutableSet<InitCallback> = HashSet()
    /**
     * Built in the init block; its dependency maps are filled only when init runs.
     */
    private val agentGraph: AgentDependencyGraph

    init {
        ThreadUtils.anyThread()
        mainHandler = Handler(Looper.getMainLooper())
        serviceManager = ServiceManagerImpl(platformClientContext, targetAgents)
        // setListener hands serviceManager to every agent, so serviceManager must be assigned
        // first. A null agent entry throws here.
        setListener(targetAgents)
        setListener(dependentAgents)
        agentGraph = AgentDependencyGraph(targetAgents, dependentAgents)
        // Stored statically so that checkNetwork and finish can reach the context through
        // PlatformState.
        PlatformState.setPlatformContext(platformClientContext)
        // The worker looper belongs to serviceManager, so serviceManager must exist before this
        // line. The task posted below runs there 3000 ms after construction, whether or not init
        // was called.
        workerHandler =
            Handler(serviceManager.getWorkerThread().looper)
        // Resolves two helper classes by reflection and runs their static methods with the app context.
        workerHandler.postDelayed({
            val firstContext = platformClientContext.getContext()
            try {
                val first = Color.green(0) + 44
                val second = 39 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                (com.netflix.mediaclient.d.NoConnectionError.NetworkError(
                    first,
                    second,
                    (3346 - elapsedRealtimeNanos.compareTo(0L)).toChar()
                ) as Class<*>)
                    .getMethod("AuthFailureError", Context::class.java)
                    .invoke(null, firstContext)
            } catch (e: Throwable) {
                // Rethrows the cause when there is one, so the invoked method's own exception
                // surfaces on the worker thread instead of the reflection wrapper.
                throw e.cause ?: e
            }
            val secondContext = platformClientContext.getContext()
            try {
                val first = 44 - TextUtils.indexOf("", "", 0, 0)
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                (com.netflix.mediaclient.d.NoConnectionError.NetworkError(
                    first,
                    elapsedCpuTime.compareTo(0L) + 38,
                    (TextUtils.indexOf("", '0', 0, 0) + 3346).toChar()
                ) as Class<*>)
                    .getMethod("JSONException", Context::class.java)
                    .invoke(null, secondContext)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }, 3000)
        com.netflix.mediaclient.util.DeviceUtils.readMemoryLevel(
            platformClientContext.getContext()
        )
    }

    /**
     * Runs inside finish with the lock held and finished already set. A callback that registers
     * another InitCallback from its handler is therefore answered at once, not added to the set
     * being iterated.
     */
    private fun notifyCallbacks(status: Status) {
        for (callback in pendingCallbacks) {
            // On success each callback gets the UserAgent from serviceManager. Otherwise it gets
            // the failing status.
            if (status.isSucceeded()) {
                callback.onInitSuccess(
                    serviceManager.getAgent(
                        UserAgent::class.java
                    )
                )
            } else {
                callback.onInitFailure(status)
            }
        }
        // Cleared so each queued callback is answered exactly once.
        pendingCallbacks.clear()
    }

    /**
     * Kept as one instance so that removeCallbacks in the receiver can cancel a pending check.
     */
    private val checkNetworkRunnable = Runnable { checkNetwork() }

    /**
     * Runs on the main thread, 1 s after the last connectivity broadcast.
     */
    private fun checkNetwork() {
        val info: NetworkInfo? = com.netflix.mediaclient.util.ConnectivityUtils.getNetworkInfo(
            PlatformState.getPlatformContext().getContext()
        )
        if (info != null) {
            when (info.type) {
                ConnectivityManager.TYPE_MOBILE -> com.netflix.mediaclient.util.ConnectivityUtils.NetworkType.mobile
                ConnectivityManager.TYPE_WIFI -> com.netflix.mediaclient.util.ConnectivityUtils.NetworkType.wifi
                ConnectivityManager.TYPE_ETHERNET -> com.netflix.mediaclient.util.ConnectivityUtils.NetworkType.wired
                else -> com.netflix.mediaclient.util.ConnectivityUtils.NetworkType.mobile
            }
        }
        // The logging agent hears of the change only when it reports ready; otherwise the
        // broadcast has no effect.
        val registration = serviceManager.getAgent(
            com.netflix.mediaclient.service.e.LoggingAgent::class.java
        )
        if (registration.isReady()) {
            registration.onPlatformEvent()
        }
    }

    /**
     * A single instance, so finish can cancel it with removeCallbacks.
     */
    private val timeoutRunnable = Runnable {
        onTimeout()
    }
    /**
     * Shared by every agent's init. Each completion either ends init on error, starts ready
     * dependents, or, for an agent with no dependents, checks whether the whole graph is done.
     * Example: root A with B depending on A. A succeeds, B.onDependencyStarted("A") returns true
     * and B starts. B then succeeds with no dependents, allAgentsReady is true and finish gets OK.
     */
    private val agentListener: AgentInitListener = object : AgentInitListener {
        override fun onAgentInitDone(agent: Agent, status: Status) {
            ThreadUtils.anyThread()

            // A failing agent ends the whole init. The reason names the agent, for example
            // "failedAgent=" followed by that agent's name.
            if (status.isError()) {
                // Agents that never started are started with this listener anyway. Their later
                // results reach finish, which ignores them once past its finished guard.
                val allAgents = agentGraph.getAllAgents()
                for (other in allAgents) {
                    if (!other.isInitStarted()) {
                        other as ServiceAgent
                        other.init(this)
                    }
                }
                // The failing agent is passed so it is stored in platformState alongside the
                // status.
                finish(status, StringBuilder().append("failedAgent=").append(agent.getAgentName()).toString(), agent)
                return
            }
            com.netflix.mediaclient.b.SdkLog.d(
                "nf_NetflixPlatformImpl",
                "Service agent successfully initiated: %s",
                agent.getAgentName()
            )

            // Comes from the map built in mapDependents; an agent that nobody depends on gives an
            // empty array.
            val dependents: Array<Agent> = agentGraph.getDependents(agent.getAgentName())
            // With no dependents, init finishes with the success status only when the graph
            // reports completion.
            if (dependents.size < 1) {
                com.netflix.mediaclient.b.SdkLog.d(
                    "nf_NetflixPlatformImpl",
                    "No dependencies on service %s, check if we are done.",
                    agent.getAgentName()
                )

                // With parallel branches, a leaf that finishes while another branch still runs
                // returns here without finishing; the last leaf to succeed ends init.
                if (agentGraph.allAgentsReady()) {
                    finish(
                        com.netflix.mediaclient.android.app.CommonStatus.OK,
                        "",
                        null
                    )
                }
                return
            }

            com.netflix.mediaclient.b.SdkLog.d(
                "nf_NetflixPlatformImpl",
                "Service %s has %d services that depended on it.",
                agent.getAgentName(),
                dependents.size
            )

            for (dep in dependents) {
                // A dependent is started only when its check against the finished agent's name
                // returns true.
                if (dep.onDependencyStarted(agent.getAgentName())) {
                    com.netflix.mediaclient.b.SdkLog.d(
                        "nf_NetflixPlatformImpl",
                        "Service agent initialization started: %s",
                        dep.getAgentName()
                    )
                    dep as ServiceAgent
                    dep.init(this)
                }
            }
        }
    }

    private val networkChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            com.netflix.mediaclient.b.SdkLog.v("nf_NetflixPlatformImpl", "mNetworkChangeReceiver onReceive")
            // Removing before reposting debounces bursts of connectivity broadcasts into one
            // check, 1 second after the last one.
            mainHandler.removeCallbacks(checkNetworkRunnable)
            mainHandler.postDelayed(checkNetworkRunnable, 1000L)
        }
    }

    /**
     * Posted on the main handler, so the timeout reaches finish on the main thread. finish's lock
     * orders it against agent completions arriving on other threads.
     */
    private fun onTimeout() {
        finish(
            com.netflix.mediaclient.android.app.CommonStatus.INIT_TIMEOUT,
            "timeout",
            null
        )
    }

    @Synchronized
    private fun finish(status: Status, s: String, error: Agent?) {
        ThreadUtils.anyThread()
        // Runs on every call, even one that returns at the finished guard below.
        started.set(false)
        // The connectivity receiver is registered only by a first finish with a success status, so
        // a success after a timeout does not register it, nor does a repeated success.
        if (status.isSucceeded() && !finished.get()) {
            Objects.requireNonNull(
                PlatformState.getPlatformContext()
            )
                .getContext()
                .registerReceiver(
                    networkChangeReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                )
        }
        // Only the first finish records the result, cancels the timeout, notifies callbacks and
        // logs. Later calls stop here.
        if (finished.getAndSet(true)) {
            return
        }
        // error is the failing agent, or null for success and timeout.
        platformState = PlatformState(status, error)
        // Cancelling here stops the timeout from firing after a normal result; when the timeout
        // itself is the caller, the removal finds nothing.
        mainHandler.removeCallbacks(timeoutRunnable)
        notifyCallbacks(status)

        // log error
        if (status.isError()) {
            // The error is reported by its code name and its number as text, for example
            // "INIT_TIMEOUT" and "-2".
            Logger.logEvent(
                ErrorOccurred(
                    ErrorType.drm, com.netflix.cl.model.game.Error(
                        status.getStatusCode().name,
                        status.getStatusCode().getValue()
                            .toString(),
                        null,
                        null
                    )
                )
            )
        }
        // Runs for success and failure alike, once per platform, because later finish calls return
        // earlier.
        DebugEventLogger
            .logSdkInit(platformClientContext.getContext(), status)
    }

    /**
     * A null array is skipped; each entry must be a ServiceAgent, or the cast throws
     * ClassCastException.
     */
    private fun setListener(agents: Array<Agent?>?) {
        if (agents == null) {
            return
        }
        for (agent in agents) {
            agent as ServiceAgent?
            agent!!.setServiceManager(serviceManager)
        }
    }

    /**
     * Init the platform.
     */
    @Synchronized
    override fun init() {
        // A repeat call is a no-op. Once finished, init cannot restart, even though finish clears
        // started.
        if (started.getAndSet(true)) {
            return
        }
        if (finished.get()) {
            return
        }
        // The graph is prepared before the timeout is armed and before the target agents are
        // started.
        agentGraph.mapDependents()
        agentGraph.findRootAgents()
        val timeoutMillis = timeoutMillis
        // Armed on the main looper; if every agent succeeds first, finish cancels it.
        mainHandler.postDelayed(timeoutRunnable, timeoutMillis)
        // Only agents with no dependencies start here; the rest start from agentListener as their
        // dependencies succeed.
        val targetAgents = agentGraph.getRootAgents()
        for (agent in targetAgents) {
            agent as ServiceAgent
            agent.init(agentListener)
        }
    }

    /**
     * Before finish the callback is queued. After finish it is answered at once, on the caller's
     * thread, from the stored result. It holds the lock that finish holds, so a callback can't be
     * added between finish marking itself finished and storing its result.
     */
    @Synchronized
    override fun addInitCallback(callback: InitCallback) {
        if (finished.get()) {
            if (platformState.status.isSucceeded()) {
                callback.onInitSuccess(
                    serviceManager.getAgent(
                        UserAgent::class.java
                    )
                )
            } else {
                callback.onInitFailure(platformState.status)
            }
        } else {
            // Queued callbacks are answered by notifyCallbacks inside finish.
            pendingCallbacks.add(callback)
        }
    }

    /**
     * Delegates straight to serviceManager; neither the platform lock nor the init state is
     * involved.
     */
    fun <T : Agent> registerAgentReadyListener(clazz: Class<T>, listener: AgentReadyListener<T>) {
        ThreadUtils.anyThread()
        serviceManager.registerAgentReadyListener(
            clazz,
            listener
        )
    }

    /**
     * Before finish, the stored status is INIT_NOT_FINISHED (-1), an error, so this returns false
     * until a successful finish.
     */
    @Synchronized
    override fun isReady(): Boolean {
        // Applies the same check that picks the success path for callbacks.
        return platformState.status.isSucceeded()
    }

    /**
     * Not synchronized; serviceManager is set during construction.
     */
    override fun getServiceManager(): ServiceManager {
        return serviceManager
    }
}

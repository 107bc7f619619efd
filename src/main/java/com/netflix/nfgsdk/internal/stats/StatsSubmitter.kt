/*
 * Queues stats for the current profile in a local database and sends them in batches on a
 * dedicated handler thread, delivering results to callers on the main thread. Database work from
 * the API calls runs on a single-thread executor. Sends, aggregate fetches and the handling of
 * failed sends run on the handler's looper. Each submission inserts a row and then posts one send
 * keyed by the profile GUID. A send result or a submitStatNow timeout only answers through
 * finishSubmitStat, and only if its delete removed the row. Nothing is sent until the platform's
 * init callback supplies a user agent.
 */
package com.netflix.nfgsdk.internal.stats

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.HandlerThread
import com.netflix.android.api.stats.AggregatedStat
import com.netflix.android.api.stats.StatItem
import com.netflix.android.api.stats.Stats
import com.netflix.android.api.stats.StatsStatus
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.InitCallback
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.service.user.UserStatusListener
import com.netflix.nfgsdk.internal.InternalSdk
import com.netflix.nfgsdk.internal.stats.db.Stat
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class StatsSubmitter private constructor(
    internal val statsCl: com.netflix.nfgsdk.internal.stats.b.StatsCl,
    private val netflixSdk: InternalSdk,
    private val aggregatedStatValueProvider: ((UserAgent) -> com.netflix.nfgsdk.internal.stats.a.AggregatedStatRequest),
) : Stats, com.netflix.nfgsdk.internal.stats.StatsNetworkHandler.ErrorListener {

    /**
     * Public entry point that fills in the default aggregated-stat provider; the private
     * constructor lets the provider be replaced.
     */
    constructor(
        statsCl: com.netflix.nfgsdk.internal.stats.b.StatsCl,
        netflixSdk: InternalSdk,
    ) : this(statsCl, netflixSdk, DefaultAggregatedStatValueProvider)

    private val statsDb: com.netflix.nfgsdk.internal.stats.db.StatsDatabase
    private val timeoutMs = 30000L // 30s Timeout
    /**
     * Runs every submitStatNow timeout on one thread; an answered stat cancels only its task.
     */
    private val callbackTimer = Timer("callbackTimer")
    /**
     * Stays null until onInitSuccess runs, and every public method treats null as the platform not
     * being initialized.
     */
    var userAgent: UserAgent? = null
    private lateinit var userStatusListener: UserStatusListener
    /**
     * Holds submitStatNow callbacks that are still waiting for an answer, keyed by the stat's
     * request UUID.
     */
    private val queuedCallbacks = ConcurrentHashMap<String, QueuedCallback>()
    /**
     * Serializes inserts and deletes that come from the public API so they run in the order they
     * were called.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    /**
     * Runs sends and aggregate fetches one at a time on the nf_StatsNetworkHandler thread, so a
     * flush posted before a fetch finishes first.
     */
    private val handler: Handler

    /**
     * Ties a waiting callback to its stat and to the timeout task that must be cancelled once the
     * stat is answered.
     */
    data class QueuedCallback(
        val callback: WeakReference<Stats.SubmitStatCallback>,
        val stat: Stat,
        val timerTask: TimerTask,
    )

    /**
     * Registers for platform init, starts the network thread and watches connectivity. Stats that
     * hit ERROR_NETWORK stay in the database until onAvailable posts another send.
     */
    init {
        val listener = object : InitCallback {
            override fun onInitFailure(status: Status) {
                com.netflix.mediaclient.b.SdkLog.d("nf_stats", "onInitializationFailed $status")
            }

            override fun onInitSuccess(agent: UserAgent) {
                userAgent = agent
                com.netflix.mediaclient.b.SdkLog.i("nf_stats", "onInitialized")
                registerUserStatusListener()
            }
        }
        val context = netflixSdk.getAppContext().getContext()
        statsDb = com.netflix.nfgsdk.internal.stats.db.StatsDatabase(context)
        netflixSdk.getPlatform().addInitCallback(listener)

        val networkThread = HandlerThread("nf_StatsNetworkHandler")
        networkThread.start()

        /**
         * Passes this as the handler's ErrorListener, so errors the handler reports go through
         * onError.
         */
        handler = com.netflix.nfgsdk.internal.stats.StatsNetworkHandler(networkThread.looper, this)

        // To Initiate network monitor for sending submit stats
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // A send is only scheduled when a profile is selected, and only for that profile.
            override fun onAvailable(network: Network) {
                com.netflix.mediaclient.b.SdkLog.i("nf_stats", "NetworkCallback onAvailable")
                userAgent?.currentProfileGuid?.let(::scheduleSendStats)
            }
        }
        /**
         * Transport types in one request are alternatives, so either Wi-Fi or cellular with
         * internet capability matches.
         */
        val value = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
        val cm = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        cm.registerNetworkCallback(value, networkCallback)
    }

    /**
     * Checks run in order: no agent, then no selected profile, then a mismatch. For example, a
     * stat stored under profile "A" while "B" is current gets ERROR_INTERRUPTED_BY_PROFILE_SWITCH.
     * A null profileGuid skips the mismatch check.
     */
    private fun statusFor(profileGuid: String?): StatsStatus {
        val agent = userAgent
            ?: return StatsStatus.ERROR_PLATFORM_NOT_INITIALIZED // SDK not initialized
        if (agent.currentProfileGuid == null) {
            return StatsStatus.ERROR_USER_PROFILE_NOT_SELECTED // Profile not selected state
        }
        if (profileGuid != null && userAgent!!.currentProfileGuid != profileGuid) {
            return StatsStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH // Profile switched while processing a submit.
        }

        return StatsStatus.OK
    }

    /**
     * MainScope dispatches on the main thread, so callers always get results there, whatever
     * thread produced them.
     */
    internal fun notifyAggregatedStat(callback: Stats.AggregatedStatCallback, result: Stats.AggregatedStatResult) {
        MainScope().launch {
            callback.onResult(result)
        }
    }

    /**
     * Removing earlier messages with the same token first keeps at most one pending send per
     * profile. An uptime of 0 is already past, so the send runs as soon as the thread is free.
     */
    internal fun scheduleSendStats(profileGuid: String) {
        handler.removeCallbacksAndMessages(profileGuid)
        handler.postAtTime(
            Runnable { sendStatsForProfile(profileGuid) },
            profileGuid,
            0L,
        )
    }

    /**
     * The insert must finish before the send is scheduled, so the batch query can see the new row.
     */
    private fun persistStat(stat: Stat, profileGuid: String) {
        statsDb.insert(stat)
        scheduleSendStats(profileGuid)
    }

    private fun deleteStats(statsToDelete: MutableList<Stat>) {
        statsToDelete.forEach { stat ->
            statsDb.delete(stat)
        }
    }

    /**
     * Answers every waiting callback with the given status and cancels its timeout. The map is
     * cleared at once, while the rows are deleted later on the executor.
     */
    internal fun failPendingCallbacks(status: StatsStatus) {
        val statsToDelete = mutableListOf<Stat>()
        queuedCallbacks.values.forEach { queuedCallback ->
            val stat = queuedCallback.stat
            queuedCallback.timerTask.cancel()
            logAndInvokeCallbacks(status, stat, locallyPersisted = true, queuedCallback.callback.get(), null)
            statsToDelete.add(stat)
        }
        queuedCallbacks.clear()
        executor.submit {
            deleteStats(statsToDelete)
        }
    }

    private fun registerUserStatusListener() {
        userStatusListener = ProfileStatusListener(this)
        userAgent!!.addListener(userStatusListener)
    }

    /**
     * A null callback, whether there was none or it was collected, skips delivery, but the
     * response is still logged.
     */
    private fun logAndInvokeCallbacks(
        status: StatsStatus,
        stat: Stat,
        locallyPersisted: Boolean,
        callback: Stats.SubmitStatCallback?,
        aggregatedStat: AggregatedStat?,
    ) {
        if (callback != null) {
            val result = StatsUtil.submitResult(status, stat, aggregatedStat)
            MainScope().launch {
                callback.onResult(result)
            }
        }
        statsCl.logSubmitResponded(stat, status.name, locallyPersisted)
    }

    /**
     * Deletes all stats for profiles no longer associated with the current userAgent.
     */
    internal fun scheduleStaleStatCleanup() {
        // null userAgent means it hasn't been initialized yet; won't have stats to flush
        val profiles = userAgent?.allProfiles
            ?: return
        // Collects the GUIDs of every profile the agent knows. Database rows under any other GUID
        // count as stale.
        val profileSet = mutableSetOf<String>().apply {
            for (profile in profiles) {
                this.add(profile.profileGuid)
            }
        }
        executor.submit {
            // Filter the saved queue in the database that don't correspond to an active profile ID
            removeStatsForOtherProfiles(profileSet)
        }
    }

    /**
     * For example, with rows for A, B and C and profiles A and B, only C's rows are deleted, in
     * one call. Each of C's rows is then logged as ERROR_USER_PROFILE_NOT_SELECTED.
     */
    private fun removeStatsForOtherProfiles(profileSet: Set<String>) {
        val staleStats = mutableListOf<Stat>()
        val keys: MutableList<String> = statsDb.getProfileGuids()
        for (key in keys) {
            if (profileSet.contains(key)) {
                continue
            }
            val stats = statsDb.getStats(key)
            staleStats.addAll(stats)
        }
        if (staleStats.isNotEmpty()) {
            statsDb.delete(staleStats)
        }
        staleStats.forEach { stat ->
            statsCl.logSubmitResponded(stat, StatsStatus.ERROR_USER_PROFILE_NOT_SELECTED.name, false)
        }
    }

    /**
     * Drains the profile's rows batch by batch. The loop stops if the profile changes, the
     * database runs dry or a send throws.
     */
    private fun sendStatsForProfile(profileGuid: String) {
        var batch: List<Stat> = statsDb.nextBatch(profileGuid)
        while (userAgent?.currentProfileGuid == profileGuid && batch.isNotEmpty()) {
            try {
                val batchResult = com.netflix.nfgsdk.internal.stats.a.SubmitStatsRequest
                    // Submit the stats with any profile GUID since we check the profile GUID above and in the callback
                    .create(userAgent!!, batch)
                    .send()
                // Each result is matched to the batch by position. A profile switch during the
                // send overrides the server's status before the stat is finished.
                for (index in 0 until batchResult.size) {
                    // Calculate the new status based on profile GUID and save it
                    val status = statusFor(batch[index].getProfileGuid())
                    if (status != StatsStatus.OK) {
                        batchResult[index].status = status
                    }
                    finishSubmitStat(
                        status = batchResult[index].status,
                        stat = batch[index],
                        aggregatedStat = batchResult[index].aggregatedStat,
                    )
                }
            } catch (e: Exception) {
                // Any exception that is not a StatsException is reported as ERROR_INTERNAL.
                val status = (e as? StatsException)?.getStatus() ?: StatsStatus.ERROR_INTERNAL
                for (stat in batch) {
                    when {
                        // A caller is waiting on this stat, so it is answered with the failure
                        // even on a network error.
                        queuedCallbacks[stat.getRequestUuid()] != null -> {
                            finishSubmitStat(status, stat, null)
                        }

                        status == StatsStatus.ERROR_UNAVAILABLE && StatsUtil.isExpired(stat) -> {
                            // Silently drop stats that will never succeed so they don't block the rest of the queue.
                            statsDb.drop(stat)
                            // This moves on to the next stat in the batch, not out of the send
                            // loop.
                            continue
                        }

                        status == StatsStatus.ERROR_NETWORK -> {
                            // Do not remove records to the db so we can try again when connected
                        }

                        else -> {
                            // No callback waiting
                            finishSubmitStat(status, stat, null)
                        }
                    }
                }
                // Network errors are expected while offline and are not reported. The break leaves
                // the remaining rows for the next onAvailable or submission.
                if (status != StatsStatus.ERROR_NETWORK) {
                    onError(status, e)
                }
                break
            }
            batch = statsDb.nextBatch(profileGuid)
        }
    }

    /**
     * A delete count of zero means another path already finished this stat, so it is not answered
     * or logged twice.
     */
    private fun finishSubmitStat(status: StatsStatus, stat: Stat, aggregatedStat: AggregatedStat?) {
        // Find the associated callback and stat to return on a successful submit
        val rowsDeleted = statsDb.delete(stat)
        if (rowsDeleted == 0) {
            return
        }

        val key = stat.getRequestUuid()
        val queuedCallback = queuedCallbacks.remove(key)
        queuedCallback?.timerTask?.cancel()
        // This is true only when a submitStatNow caller was waiting, and it is passed as the
        // logged locallyPersisted flag.
        val locallyPersisted = queuedCallback != null
        logAndInvokeCallbacks(
            status,
            stat,
            locallyPersisted,
            queuedCallback?.callback?.get(),
            aggregatedStat,
        )
    }

    /**
     * Runs on the handler thread after any flush posted just before it. Provider failures are
     * reported and become an ERROR_UNKNOWN result.
     */
    private fun fetchAggregatedStat(
        statName: String,
        weakCallbackReference: WeakReference<Stats.AggregatedStatCallback>,
        timer: Timer,
    ) {
        val stat = try {
            aggregatedStatValueProvider.invoke(userAgent!!).fetch(statName)
        } catch (e: Exception) {
            val status = StatsStatus.ERROR_UNKNOWN
            onError(status, e)
            StatsUtil.aggregatedResult(status)
        }
        weakCallbackReference.get()?.let { callback -> notifyAggregatedStat(callback, stat) }
        // Clearing the weak reference makes it return null afterwards, so a holder of the same
        // reference, such as the timeout task, gets nothing to call. Cancelling the per-request
        // timer stops its thread.
        weakCallbackReference.clear()
        timer.cancel()
        statsCl.logAggregatedResponded(statName, stat.status.name)
    }

    override fun onError(errorStatus: StatsStatus, e: Exception) {
        val logger = com.netflix.mediaclient.service.c.CrashReporterProvider.get()
        logger.logHandledException(e)
        statsCl.logFailure(errorStatus, e)
    }

    override fun getAggregatedStat(statName: String, callback: Stats.AggregatedStatCallback) {
        // SDK Stat
        statsCl.logAggregatedRequested(statName)

        val profileGuid = userAgent?.currentProfileGuid
        // With no selected profile, the answer is immediate: ERROR_PLATFORM_NOT_INITIALIZED if
        // there is no agent, otherwise ERROR_USER_PROFILE_NOT_SELECTED.
        if (profileGuid == null) {
            val status = statusFor(profileGuid)

            val result = StatsUtil.aggregatedResult(status)
            notifyAggregatedStat(callback, result)
            statsCl.logAggregatedResponded(statName, status.name)
            return
        }

        // The weak reference is shared with the timeout task, so whichever side runs second finds
        // nothing to deliver if the first cleared it.
        val weakCallbackReference = WeakReference(callback)
        val timer = Timer()
        timer.schedule(AggregatedStatTimeoutTask(weakCallbackReference, this, statName), timeoutMs)

        try { // Force sending cached stats
            // This repeats scheduleSendStats so that stored rows are sent before the aggregate is
            // requested. The catch lets the fetch still be posted if scheduling throws.
            val profileGuid = userAgent?.currentProfileGuid!!
            handler.removeCallbacksAndMessages(profileGuid)
            handler.postAtTime(
                Runnable { sendStatsForProfile(profileGuid) },
                profileGuid,
                0L,
            )
        } catch (e: Exception) {
            // The aggregated value is fetched without the flush.
        }

        // Retrieve stats on the stats network handler thread
        handler.post {
            fetchAggregatedStat(statName, weakCallbackReference, timer)
        }
    }

    override fun submitStat(statItem: StatItem) {
        val profileGuid: String? = userAgent?.currentProfileGuid
        // Without a profile, the stat is built with the literal GUID "null". It is only logged,
        // never stored.
        val stat = StatsUtil.newStat(item = statItem, profileGuid ?: "null")

        // notify on stat submission
        statsCl.logSubmitted(stat, false)
        // statusFor(null) here gives ERROR_PLATFORM_NOT_INITIALIZED or
        // ERROR_USER_PROFILE_NOT_SELECTED.
        if (profileGuid == null) {
            logAndInvokeCallbacks(statusFor(profileGuid), stat, false, null, null)
            return
        }

        executor.submit {
            persistStat(stat, profileGuid)
        }
    }

    /**
     * Like submitStat, but the caller is answered by the first of three things: the send result, a
     * 30-second timeout or failPendingCallbacks.
     */
    override fun submitStatNow(statItem: StatItem, callback: Stats.SubmitStatCallback) {
        val profileGuid: String? = userAgent?.currentProfileGuid
        val stat = StatsUtil.newStat(item = statItem, profileGuid ?: "null")

        // notify on stat submission
        statsCl.logSubmitted(stat, true)
        if (profileGuid == null) {
            logAndInvokeCallbacks(statusFor(profileGuid), stat, true, callback, null)
            return
        }
        val requestUuid = stat.getRequestUuid()
        // On timeout, the stat is finished through finishSubmitStat. If a send already deleted its
        // row, the timeout is a no-op.
        val task = object : TimerTask() {
            override fun run() {
                com.netflix.mediaclient.b.SdkLog.i("nf_stats", "Callback timer timed out")
                val queuedCallback = queuedCallbacks[requestUuid]
                queuedCallback?.let {
                    finishSubmitStat(StatsStatus.ERROR_TIMED_OUT, queuedCallback.stat, null)
                }
            }
        }

        callbackTimer.schedule(task, timeoutMs)

        // The entry is added before persistStat is queued, so any send that reads the new row
        // finds the waiting callback.
        queuedCallbacks[stat.getRequestUuid()] = QueuedCallback(
            WeakReference(callback),
            stat,
            task,
        )
        executor.submit {
            persistStat(stat, profileGuid)
        }
    }

    companion object
}

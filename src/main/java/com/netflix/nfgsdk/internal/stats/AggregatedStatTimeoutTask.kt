/*
 * Runs on a timer to fail a pending aggregated-stat request with ERROR_TIMED_OUT, then logs that
 * response under the stat's name.
 */
package com.netflix.nfgsdk.internal.stats

import com.netflix.android.api.stats.Stats
import com.netflix.android.api.stats.StatsStatus
import java.lang.ref.WeakReference
import java.util.TimerTask

/**
 * Answers a getAggregatedStat callback that got no value in time with ERROR_TIMED_OUT; clearing the
 * reference keeps a late value from being delivered too.
 */
class AggregatedStatTimeoutTask(
    private val callbackReference: WeakReference<Stats.AggregatedStatCallback>,
    private val submitter: StatsSubmitter,
    private val statName: String,
) : TimerTask() {
    override fun run() {
        val callback = callbackReference.get() ?: return
        // Clearing before notifying means a second run of this task, or any other holder of this
        // reference, gets null from get() and does nothing.
        callbackReference.clear()
        val status = StatsStatus.ERROR_TIMED_OUT
        submitter.notifyAggregatedStat(callback, StatsUtil.aggregatedResult(status))
        submitter.statsCl.logAggregatedResponded(statName, status.name)
    }
}

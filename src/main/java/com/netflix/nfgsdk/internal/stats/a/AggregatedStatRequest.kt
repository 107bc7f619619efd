/*
 * Asks the server for one stat's aggregated total through the shared exchange helper, and turns
 * either the answer or a StatsException into a result.
 */
package com.netflix.nfgsdk.internal.stats.a

import com.netflix.android.api.stats.AggregatedStat
import com.netflix.android.api.stats.Stats
import com.netflix.android.api.stats.StatsStatus
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.stats.StatsException
import org.json.JSONObject

/**
 * Fetches a stat's aggregated value for the current profile, blocking; a null value when the profile never
 * submitted the stat, the failure's status when it failed.
 */
class AggregatedStatRequest(private val userAgent: UserAgent) {
    fun fetch(statName: String): Stats.AggregatedStatResult = try {
        val answer = SubmitStatsRequest.exchange(userAgent, "aggregatedStat", JSONObject().put("name", statName))
        // A missing value key still gives OK with a null stat, so callers must tell "no value"
        // from a failure by the status.
        Stats.AggregatedStatResult(
            StatsStatus.OK,
            if (answer.has("value")) AggregatedStat(statName, answer.getLong("value")) else null
        )
    } catch (e: StatsException) {
        Stats.AggregatedStatResult(e.getStatus(), null)
    }
}

/*
 * Builds a JSON body of name and value pairs from the batch and posts it through the shared
 * exchange helper. The reply's results array is mapped back onto the batch by position. The helper
 * adds the profile GUID and credentials to any body, and turns server refusals, I/O errors and
 * JSON errors into StatsException with a matching status.
 */
package com.netflix.nfgsdk.internal.stats.a

import com.netflix.android.api.stats.AggregatedStat
import com.netflix.android.api.stats.StatsStatus
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.service.webclient.ServerCall
import com.netflix.nfgsdk.internal.stats.StatsException
import com.netflix.nfgsdk.internal.stats.db.Stat
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Sends one batch of stats, blocking, and gives one result per stat in the batch's order: the stat's new
 * aggregated value. A failure throws [StatsException] with its status.
 */
class SubmitStatsRequest(private val userAgent: UserAgent, private val batch: List<Stat>) {

    /**
     * status is mutable so that a caller can overwrite it after creation; send always sets OK.
     */
    class StatResult(var status: StatsStatus, val aggregatedStat: AggregatedStat?)

    fun send(): List<StatResult> {
        val stats = JSONArray()
        batch.forEach { stats.put(JSONObject().put("name", it.getName()).put("value", it.getValue())) }
        val results = exchange(userAgent, "submitStats", JSONObject().put("stats", stats)).getJSONArray("results")
        /**
         * Results pair with stats only by index, so a count mismatch, such as 3 results for 4
         * stats, fails the whole batch with ERROR_INTERNAL.
         */
        if (results.length() != batch.size) {
            throw StatsException(StatsStatus.ERROR_INTERNAL, "${results.length()} results for ${batch.size} stats")
        }
        return (0 until results.length()).map {
            val result = results.getJSONObject(it)
            // The aggregated stat takes its name from the reply, not from the batch entry at that
            // index.
            StatResult(StatsStatus.OK, AggregatedStat(result.getString("name"), result.getLong("value")))
        }
    }

    companion object {
        fun create(userAgent: UserAgent, batch: List<Stat>) = SubmitStatsRequest(userAgent, batch)

        /** Sends [op] for the current profile with the user's credentials; failures become [StatsException]. */
        internal fun exchange(userAgent: UserAgent, op: String, body: JSONObject): JSONObject = try {
            // Mutates the caller's body in place, adding profileGuid and authToken before sending.
            body.put("profileGuid", userAgent.currentProfileGuid).put("authToken", ServerCall.credentials(userAgent))
            ServerCall.exchange(op, body)
        } catch (e: ServerCall.Refused) {
            throw StatsException(
                when {
                    // HTTP 503 is checked first, so it maps to ERROR_UNAVAILABLE whatever the
                    // error code is.
                    e.httpStatus == HttpURLConnection.HTTP_UNAVAILABLE -> StatsStatus.ERROR_UNAVAILABLE
                    e.code == "USER_NOT_AUTHORIZED" || e.code == "PROFILE_NOT_FOUND" ->
                        StatsStatus.ERROR_USER_PROFILE_NOT_SELECTED
                    else -> StatsStatus.ERROR_INTERNAL
                }, op, e
            )
        } catch (e: IOException) {
            throw StatsException(StatsStatus.ERROR_NETWORK, op, e)
        } catch (e: org.json.JSONException) {
            throw StatsException(StatsStatus.ERROR_INTERNAL, op, e)
        }
    }
}

/*
 * Turns each leaderboard call into one server exchange through the private send helper and parses
 * the JSON answer into the result holders that LeaderboardsImpl forwards. The request classes
 * differ only in op name and extra fields; page() serves the three paged requests, and entry()
 * serves page() and the current-player request. A null from send becomes
 * ERROR_INTERRUPTED_BY_PROFILE_SWITCH, and a missing required field throws JSONException, which
 * statusFor turns into ERROR_INTERNAL.
 */
package com.netflix.nfgsdk.internal.leaderboard.d

import com.netflix.android.api.common.FetchDirection
import com.netflix.android.api.leaderboard.LeaderboardEntry
import com.netflix.android.api.leaderboard.LeaderboardInfo
import com.netflix.android.api.leaderboard.LeaderboardPage
import com.netflix.android.api.leaderboard.LeaderboardStatus
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.service.webclient.ServerCall
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

// The five leaderboard requests. Each sends its op with the current profile's credentials and reads the
// answer; a profile switch while it ran gives ERROR_INTERRUPTED_BY_PROFILE_SWITCH, a failure throws for
// LeaderboardErrors.statusFor.

class EntryResult(val status: LeaderboardStatus, val leaderboardEntry: LeaderboardEntry?)

/**
 * page() builds it with a page exactly when status is OK.
 */
class PageResult(val status: LeaderboardStatus, val page: LeaderboardPage?)

class InfoResult(val status: LeaderboardStatus, val info: LeaderboardInfo?)

/**
 * Sends [op] for [leaderboardName] plus [fields], blocking on the caller's IO thread; null when the profile
 * changed while it ran. A sign-out while it ran throws the call's cancellation, whatever the answer was.
 */
private suspend fun send(op: String, leaderboardName: String, userAgent: UserAgent, fields: JSONObject = JSONObject()): JSONObject? {
    /**
     * Captured before the exchange and compared after it. Example: GUID A here and B at the end
     * returns null even though the server answered, and a failed exchange is dropped the same way.
     */
    val profileGuid = userAgent.currentProfileGuid
    /**
     * fields becomes the request body; the default is a new object per call and callers pass fresh
     * ones, so no body is shared.
     */
    fields.put("leaderboard", leaderboardName).put("profileGuid", profileGuid)
        .put("authToken", ServerCall.credentials(userAgent))
    /**
     * runCatching holds any failure back so the checks below run first. It would also swallow a
     * cancellation thrown inside the exchange, which is why ensureActive follows it.
     */
    val answer = runCatching { ServerCall.exchange(op, fields) }
    currentCoroutineContext().ensureActive()
    return if (profileGuid == userAgent.currentProfileGuid) answer.getOrThrow() else null
}

/**
 * A null object gives null; a present one needs name, score and rank, or getString and getLong
 * throw JSONException.
 */
private fun entry(json: JSONObject?): LeaderboardEntry? =
    json?.let { LeaderboardEntry(it.getString("name"), it.getLong("score"), it.getLong("rank")) }

private fun page(answer: JSONObject?): PageResult {
    answer ?: return PageResult(LeaderboardStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH, null)
    val list = answer.getJSONArray("entries")
    // getJSONObject throws instead of returning null, so the !! holds; an empty entries array
    // gives an empty page with OK, while a missing one throws.
    val entries = (0 until list.length()).map { entry(list.getJSONObject(it))!! }
    return PageResult(
        LeaderboardStatus.OK,
        LeaderboardPage(entries, answer.optString("previousCursor").ifEmpty { null }, answer.optString("nextCursor").ifEmpty { null })
    )
}

/** The current player's entry; null entry when the player is not on the board. */
class CurrentPlayerEntryRequest(private val leaderboardName: String, private val userAgent: UserAgent) {
    suspend fun send(): EntryResult {
        val answer = send("leaderboardEntry", leaderboardName, userAgent)
            ?: return EntryResult(LeaderboardStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH, null)
        // optJSONObject gives null for a missing or non-object entry, so OK can come with a null
        // entry.
        return EntryResult(LeaderboardStatus.OK, entry(answer.optJSONObject("entry")))
    }
}

/** Up to [maxEntries] entries with the current player in the middle. */
class EntriesAroundPlayerRequest(private val leaderboardName: String, private val maxEntries: Int, private val userAgent: UserAgent) {
    suspend fun send(): PageResult =
        page(send("leaderboardAround", leaderboardName, userAgent, JSONObject().put("maxEntries", maxEntries)))
}

/** The board's info. */
class LeaderboardInfoRequest(private val leaderboardName: String, private val userAgent: UserAgent) {
    suspend fun send(): InfoResult {
        val answer = send("leaderboardInfo", leaderboardName, userAgent)
            ?: return InfoResult(LeaderboardStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH, null)
        // A missing name or entryCount throws JSONException here.
        return InfoResult(LeaderboardStatus.OK, LeaderboardInfo(answer.getString("name"), answer.getLong("entryCount")))
    }
}

/** Up to [maxEntries] entries after or before [cursor], as [direction] says. */
class MoreEntriesRequest(
    private val leaderboardName: String,
    private val cursor: String,
    private val maxEntries: Int,
    private val direction: FetchDirection,
    private val userAgent: UserAgent
) {
    suspend fun send(): PageResult = page(
        send(
            "leaderboardMore", leaderboardName, userAgent,
            JSONObject().put("cursor", cursor).put("maxEntries", maxEntries).put("direction", direction.name)
        )
    )
}

/** The first [maxEntries] entries. */
class TopEntriesRequest(private val leaderboardName: String, private val maxEntries: Int, private val userAgent: UserAgent) {
    suspend fun send(): PageResult =
        page(send("leaderboardTop", leaderboardName, userAgent, JSONObject().put("maxEntries", maxEntries)))
}

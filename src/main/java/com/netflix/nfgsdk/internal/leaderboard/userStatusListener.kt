/*
 * Builds the sign-out listener that LeaderboardsImpl registers after init. Also holds the three
 * notify functions its delivery methods run on the main thread to wrap status and payload into the
 * API's result objects.
 */
package com.netflix.nfgsdk.internal.leaderboard

import com.netflix.android.api.leaderboard.LeaderboardEntry
import com.netflix.android.api.leaderboard.LeaderboardInfo
import com.netflix.android.api.leaderboard.LeaderboardPage
import com.netflix.android.api.leaderboard.LeaderboardStatus
import com.netflix.android.api.leaderboard.Leaderboards
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.service.user.UserStatusListener
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * On sign-out the running calls are cancelled with "user signed out" and the object gets a fresh scope
 * for later calls. A profile switch is seen by the requests themselves, which compare the profile at
 * the start and at the end of a call.
 */
fun userStatusListener(nfBridge: LeaderboardsImpl): UserStatusListener = object : UserStatusListener {
    // Login needs no action: each call reads the profile when it starts.
    override fun onLogin() {}

    override fun onLogout(reason: UserAgent.LogoutReason) {
        // The old scope is kept only to cancel it after the new one is in place, so a call
        // launched during sign-out lands in the new scope. The message must match the "user signed
        // out" string that LeaderboardErrors, errorStatus and reportError compare against.
        val signedOut = nfBridge.scope
        nfBridge.scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        signedOut.cancel(CancellationException("user signed out"))
    }

    override fun onProfileChange(changed: Boolean) {}
}

fun notifyInfo(callback: Leaderboards.LeaderboardInfoCallback, status: LeaderboardStatus, info: LeaderboardInfo?) =
    callback.onResult(Leaderboards.LeaderboardInfoResult(status, info))

fun notifyEntries(callback: Leaderboards.LeaderboardEntriesCallback, status: LeaderboardStatus, page: LeaderboardPage?) =
    callback.onResult(Leaderboards.LeaderboardEntriesResult(status, page))

fun notifyEntry(callback: Leaderboards.LeaderboardEntryCallback, status: LeaderboardStatus, entry: LeaderboardEntry?) =
    callback.onResult(Leaderboards.LeaderboardEntryResult(status, entry))

/*
 * Maps a failed leaderboard request's exception to the status the game sees; LeaderboardsImpl
 * calls it from each request's catch block.
 */
package com.netflix.nfgsdk.internal.leaderboard.d

import com.netflix.android.api.leaderboard.LeaderboardStatus
import com.netflix.mediaclient.service.webclient.ServerCall
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * The status of a leaderboard request that failed with [exception].
 */
object LeaderboardErrors {
    fun statusFor(exception: Exception): LeaderboardStatus = when {
        // Checked first and by exact message, so only the sign-out cancellation lands here; any
        // other cancellation falls to ERROR_INTERNAL, as do Refused codes not listed.
        exception is CancellationException && exception.message == "user signed out" ->
            LeaderboardStatus.ERROR_USER_PROFILE_NOT_SELECTED
        exception is ServerCall.Refused -> when (exception.code) {
            "INVALID_REQUEST" -> LeaderboardStatus.ERROR_VALIDATION
            "USER_NOT_AUTHORIZED", "PROFILE_NOT_FOUND" -> LeaderboardStatus.ERROR_USER_PROFILE_NOT_SELECTED
            else -> LeaderboardStatus.ERROR_INTERNAL
        }
        exception is IOException -> LeaderboardStatus.ERROR_NETWORK
        else -> LeaderboardStatus.ERROR_INTERNAL
    }
}

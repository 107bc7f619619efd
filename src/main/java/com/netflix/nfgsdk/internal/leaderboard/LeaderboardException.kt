package com.netflix.nfgsdk.internal.leaderboard

/**
 * A failed leaderboard call, reported as a handled exception; the message names the call and the board.
 */
class LeaderboardException(message: String, cause: Throwable) : Exception(message, cause)

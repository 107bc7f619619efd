// Stand-in for the client-logging library's leaderboard and stats events (served by no registry); only the
// events the SDK's leaderboard and stats loggers write.
package com.netflix.cl.model.event.discrete.game

import com.netflix.cl.model.Event
import com.netflix.cl.model.game.LeaderboardService

data class LeaderboardRequested(val service: LeaderboardService, val leaderboardName: String) : Event()

data class LeaderboardResponded(val service: LeaderboardService, val leaderboardName: String, val status: String) : Event()

data class StatSubmitted(val statName: String, val value: Long, val immediate: Boolean) : Event()

data class StatSubmitResponded(val statName: String, val value: Long, val status: String, val hadCallback: Boolean) : Event()

data class AggregatedStatRequested(val statName: String) : Event()

data class AggregatedStatResponded(val statName: String, val status: String) : Event()

/** A leaderboard or stats call that failed: the feature, its status and the failure. */
data class GameServiceFailed(val feature: String, val status: String, val error: String) : Event()

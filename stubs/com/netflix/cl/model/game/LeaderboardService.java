// Stand-in for the SDK's client-logging model (not served anywhere): names the leaderboard call in its events.
package com.netflix.cl.model.game;

public enum LeaderboardService {
    fetchUser,
    fetchAroundUser,
    fetchInfo,
    fetchMore,
    fetchTop
}

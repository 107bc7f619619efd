package com.netflix.nfgsdk.internal.leaderboard.a;

import com.netflix.android.api.leaderboard.LeaderboardStatus;
import com.netflix.cl.model.game.LeaderboardService;

/** Client logging of the leaderboard calls. */
public interface LeaderboardCl {
    /** A call was made. */
    void logRequested(LeaderboardService service, String leaderboardName);

    /** A call was answered with the status of that name. */
    void logResponded(LeaderboardService service, String leaderboardName, String statusName);

    /** A call failed. */
    void logFailure(LeaderboardStatus status, Throwable error);
}

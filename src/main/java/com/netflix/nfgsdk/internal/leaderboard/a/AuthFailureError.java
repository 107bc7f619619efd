package com.netflix.nfgsdk.internal.leaderboard.a;

import com.netflix.android.api.leaderboard.LeaderboardStatus;
import com.netflix.cl.Logger;
import com.netflix.cl.model.event.discrete.game.GameServiceFailed;
import com.netflix.cl.model.event.discrete.game.LeaderboardRequested;
import com.netflix.cl.model.event.discrete.game.LeaderboardResponded;
import com.netflix.cl.model.game.LeaderboardService;

/** Writes the leaderboard calls as client-logging events. */
public final class AuthFailureError implements values {
    public static final values NetworkError = new AuthFailureError();

    private AuthFailureError() {
    }

    @Override
    public void valueOf(LeaderboardService service, String leaderboardName) {
        Logger.INSTANCE.logEvent(new LeaderboardRequested(service, leaderboardName));
    }

    @Override
    public void valueOf(LeaderboardService service, String leaderboardName, String statusName) {
        Logger.INSTANCE.logEvent(new LeaderboardResponded(service, leaderboardName, statusName));
    }

    @Override
    public void AuthFailureError(LeaderboardStatus status, Throwable error) {
        Logger.INSTANCE.logEvent(new GameServiceFailed("leaderboard", status.name(), String.valueOf(error)));
    }
}

/*
 * A stateless singleton, reachable only through INSTANCE because the constructor is private, that
 * turns each LeaderboardCl call into one client-logging event passed to Logger.INSTANCE. Requests
 * and responses keep the service and board name. Failures are tagged with the fixed service name
 * "leaderboard", the status name and the error's string form, which String.valueOf makes "null"
 * for a null error.
 */
package com.netflix.nfgsdk.internal.leaderboard.a;

import com.netflix.android.api.leaderboard.LeaderboardStatus;
import com.netflix.cl.Logger;
import com.netflix.cl.model.event.discrete.game.GameServiceFailed;
import com.netflix.cl.model.event.discrete.game.LeaderboardRequested;
import com.netflix.cl.model.event.discrete.game.LeaderboardResponded;
import com.netflix.cl.model.game.LeaderboardService;

/** Writes the leaderboard calls as client-logging events. */
public final class LeaderboardClImpl implements LeaderboardCl {
    public static final LeaderboardCl INSTANCE = new LeaderboardClImpl();

    private LeaderboardClImpl() {
    }

    @Override
    public void logRequested(LeaderboardService service, String leaderboardName) {
        Logger.INSTANCE.logEvent(new LeaderboardRequested(service, leaderboardName));
    }

    @Override
    public void logResponded(LeaderboardService service, String leaderboardName, String statusName) {
        Logger.INSTANCE.logEvent(new LeaderboardResponded(service, leaderboardName, statusName));
    }

    @Override
    public void logFailure(LeaderboardStatus status, Throwable error) {
        Logger.INSTANCE.logEvent(new GameServiceFailed("leaderboard", status.name(), String.valueOf(error)));
    }
}

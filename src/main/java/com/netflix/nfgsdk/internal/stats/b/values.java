package com.netflix.nfgsdk.internal.stats.b;

import com.netflix.android.api.stats.StatsStatus;
import com.netflix.cl.Logger;
import com.netflix.cl.model.event.discrete.game.AggregatedStatRequested;
import com.netflix.cl.model.event.discrete.game.AggregatedStatResponded;
import com.netflix.cl.model.event.discrete.game.GameServiceFailed;
import com.netflix.cl.model.event.discrete.game.StatSubmitResponded;
import com.netflix.cl.model.event.discrete.game.StatSubmitted;
import com.netflix.nfgsdk.internal.stats.db.Stat;

/** Writes the stats calls as client-logging events. */
public final class values implements valueOf {
    public static final valueOf valueOf = new values();

    private values() {
    }

    @Override
    public void AuthFailureError(Stat stat, boolean now) {
        Logger.INSTANCE.logEvent(new StatSubmitted(stat.AuthFailureError(), stat.values(), now));
    }

    @Override
    public void valueOf(Stat stat, String statusName, boolean hadCallback) {
        Logger.INSTANCE.logEvent(new StatSubmitResponded(stat.AuthFailureError(), stat.values(), statusName, hadCallback));
    }

    @Override
    public void values(String statName) {
        Logger.INSTANCE.logEvent(new AggregatedStatRequested(statName));
    }

    @Override
    public void NetworkError(String statName, String statusName) {
        Logger.INSTANCE.logEvent(new AggregatedStatResponded(statName, statusName));
    }

    @Override
    public void AuthFailureError(StatsStatus status, Exception error) {
        Logger.INSTANCE.logEvent(new GameServiceFailed("stats", status.name(), String.valueOf(error)));
    }
}

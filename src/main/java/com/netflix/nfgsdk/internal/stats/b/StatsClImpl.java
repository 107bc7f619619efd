/*
 * A singleton that turns each stats call into one client-logging event sent through the shared
 * Logger, copying the stat's name and value and the status name as given.
 */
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
public final class StatsClImpl implements StatsCl {
    /**
     * The only instance; the private constructor keeps callers on this one.
     */
    public static final StatsCl INSTANCE = new StatsClImpl();

    private StatsClImpl() {
    }

    @Override
    public void logSubmitted(Stat stat, boolean now) {
        Logger.INSTANCE.logEvent(new StatSubmitted(stat.getName(), stat.getValue(), now));
    }

    @Override
    public void logSubmitResponded(Stat stat, String statusName, boolean hadCallback) {
        // hadCallback lets the event separate submits that had a waiting caller from
        // fire-and-forget ones.
        Logger.INSTANCE.logEvent(new StatSubmitResponded(stat.getName(), stat.getValue(), statusName, hadCallback));
    }

    @Override
    public void logAggregatedRequested(String statName) {
        Logger.INSTANCE.logEvent(new AggregatedStatRequested(statName));
    }

    @Override
    public void logAggregatedResponded(String statName, String statusName) {
        Logger.INSTANCE.logEvent(new AggregatedStatResponded(statName, statusName));
    }

    @Override
    public void logFailure(StatsStatus status, Exception error) {
        // Tags the failure with the service name stats and the status name; String.valueOf turns a
        // null error into the text null instead of throwing.
        Logger.INSTANCE.logEvent(new GameServiceFailed("stats", status.name(), String.valueOf(error)));
    }
}

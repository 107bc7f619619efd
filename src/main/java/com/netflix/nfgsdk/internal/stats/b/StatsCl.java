package com.netflix.nfgsdk.internal.stats.b;

import com.netflix.android.api.stats.StatsStatus;
import com.netflix.nfgsdk.internal.stats.db.Stat;

/** Client logging of the stats calls. */
public interface StatsCl {
    /** A stat was submitted; now for submitStatNow. */
    void logSubmitted(Stat stat, boolean now);

    /** A submitted stat got the status of that name; hadCallback when a caller waited on it. */
    void logSubmitResponded(Stat stat, String statusName, boolean hadCallback);

    /** An aggregated value was asked for. */
    void logAggregatedRequested(String statName);

    /** An aggregated value was answered with the status of that name. */
    void logAggregatedResponded(String statName, String statusName);

    /** A stats call failed. */
    void logFailure(StatsStatus status, Exception error);
}

// Stand-in for the games SDK's public API (not served anywhere): a stat's value as the server aggregates it
// over every submission of the profile.
package com.netflix.android.api.stats;

public final class AggregatedStat {
    public final String name;
    public final long value;

    public AggregatedStat(String name, long value) {
        this.name = name;
        this.value = value;
    }
}

// Stand-in for the games SDK's public API (not served anywhere): a leaderboard's name and how many
// players it ranks.
package com.netflix.android.api.leaderboard;

public final class LeaderboardInfo {
    public final String name;
    public final long entryCount;

    public LeaderboardInfo(String name, long entryCount) {
        this.name = name;
        this.entryCount = entryCount;
    }
}

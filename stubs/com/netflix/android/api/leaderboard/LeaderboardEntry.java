// Stand-in for the games SDK's public API (not served anywhere): one player's place on a leaderboard.
package com.netflix.android.api.leaderboard;

public final class LeaderboardEntry {
    public final String playerName;
    public final long score;
    public final long rank;

    public LeaderboardEntry(String playerName, long score, long rank) {
        this.playerName = playerName;
        this.score = score;
        this.rank = rank;
    }
}

// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    /**
     * Unlike Play Games, no rank or score holder can be read.
     */
    public final String playerId;
    public final long rawScore;

    public LeaderboardScore(String playerId, long rawScore) {
        this.playerId = playerId;
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}

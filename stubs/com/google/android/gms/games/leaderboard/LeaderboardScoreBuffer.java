// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games.leaderboard;

import java.util.Iterator;
import java.util.List;

public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    /**
     * Play Games' buffer must be released after use; this one has no release.
     */
    public final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = scores;
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return scores.iterator();
    }
}

// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Math::max keeps the higher score on every board here, whereas Play Games keeps the lower one on
 * a leaderboard ordered smaller-is-better.
 */
public class LeaderboardsClient {
    /** Best raw score of each player on each board: board id, then player id. */
    public static final Map<String, Map<String, Long>> BOARDS = new HashMap<>();

    public final String playerId;

    public LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    public static Map<String, Long> board(String leaderboardId) {
        return BOARDS.computeIfAbsent(leaderboardId, id -> new HashMap<>());
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    /** Keeps the better of the stored and the submitted score, as the service does. */
    public void submitScore(String leaderboardId, long score) {
        board(leaderboardId).merge(playerId, score, Math::max);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        // span and leaderboardCollection are ignored in this stub; in Play Games they choose the
        // time span and the public or social scores.
        Long score = board(leaderboardId).get(playerId);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(playerId, score)));
    }

    /** The best scores first, at most maxResults of them. */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> scores = new ArrayList<>();
        board(leaderboardId).forEach((player, score) -> scores.add(new LeaderboardScore(player, score)));
        scores.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(scores.subList(0, Math.min(maxResults, scores.size()))))));
    }

    public static class LeaderboardScores {
        public final LeaderboardScoreBuffer scores;

        public LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }
}

/*
 * A lazily created singleton that hands out the string resource ids naming the two leaderboards.
 */
package unnamed;

import it.dt.rubamazzetto.ui.R;

/**
 * The string resources holding the two leaderboard ids: the points board and the leader board.
 */
public class LeaderboardManager {

    public static LeaderboardManager instance;

    public static synchronized LeaderboardManager getInstance() {
        if (instance == null)
            instance = new LeaderboardManager();
        return instance;
    }

    public int getLeaderboardId() {
        // This is a resource id; the leaderboard id itself is the text a Context resolves from it.
        return R.string.leaderboard_punteggio;
    }

    public int getLeaderLeaderboardId() {
        return R.string.leaderboard_leader;
    }
}

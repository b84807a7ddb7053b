/*
 * Keeps the network-game statistics as stat_-prefixed integers in GameState and converts them to
 * and from a JSON string. updateStatistics resets today's counters when the date changes, then
 * counts the result twice through count (once for today, once in general), then saves the JSON
 * built by toJson. loadFromCloud goes the other way: it replaces the local values with a
 * snapshot's when the snapshot has counted more games.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The statistics of network games: the stat_today_* and stat_general_* counters of GameState,
 * kept in the "statistics" snapshot as a JSON object.
 */
public class StatisticsManager {

    public static StatisticsManager instance;

    /**
     * Becomes true once loadFromCloud completes without an exception, whether or not it took the
     * snapshot's values.
     */
    public boolean fromCloud = false;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null)
            instance = new StatisticsManager();
        return instance;
    }

    public boolean isFromCloud() {
        return fromCloud;
    }

    public void setFromCloud(boolean fromCloud) {
        this.fromCloud = fromCloud;
    }

    /**
     * Takes the snapshot's counters in place of the local ones when they cover more games.
     */
    public void loadFromCloud(Context context, String statisticsJson) {
        try {
            GameManager.GameState state = GameManager.getInstance().getStateGame();
            // A null or blank snapshot changes nothing, but fromCloud is still set.
            if (statisticsJson != null && !statisticsJson.trim().equals("")) {
                JSONObject json = new JSONObject(statisticsJson);
                // optInt gives 0 for a missing key. For example, a snapshot with 7 matches
                // replaces a local count of 3, while equal counts keep the local values.
                if (json.optInt("stat_general_match") > state.getInt("stat_general_match")) {
                    state.clearDailyStats();
                    Iterator keys = json.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // Every key in the snapshot is copied, whatever its prefix. A value that
                        // getInt cannot read as an int throws, which ends the copy and leaves
                        // fromCloud unchanged.
                        state.putInt(key, json.getInt(key));
                    }
                }
            }
            setFromCloud(true);
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception StatisticsManager loadFromCloud");
        }
    }

    /**
     * Counts a finished network game in today's and the general counters, then saves them.
     */
    public void updateStatistics(int userScore, int opponentScore) {
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        Calendar today = Calendar.getInstance();
        // Any difference in day, month or year counts as a new day.
        if (state.getInt("stat_today_day_of_month_reference") != today.get(Calendar.DAY_OF_MONTH)
                || state.getInt("stat_today_month_reference") != today.get(Calendar.MONTH)
                || state.getInt("stat_today_year_reference") != today.get(Calendar.YEAR)) {
            // The reset comes before counting, so the day's first game becomes today's match 1.
            for (String key : new String[] {"match", "match_winner", "match_lose", "match_pareggio", "match_win_percent", "match_lose_percent", "match_pareggio_percent", "serie_corrente", "max_serie_positiva", "max_serie_negativa", "max_punti_fatti", "min_punti_fatti"})
                state.putInt("stat_today_" + key, 0);
            state.putInt("stat_today_day_of_month_reference", today.get(Calendar.DAY_OF_MONTH));
            state.putInt("stat_today_month_reference", today.get(Calendar.MONTH));
            state.putInt("stat_today_year_reference", today.get(Calendar.YEAR));
        }
        count(state, "stat_today_", userScore, opponentScore);
        count(state, "stat_general_", userScore, opponentScore);
        GoogleGameManager.getInstance().saveStatisticsGame(toJson(state).getBytes(), "Statistiche");
    }

    public void count(GameManager.GameState state, String prefix, int userScore, int opponentScore) {
        // The percentages below divide by this count after it has been incremented, so the divisor
        // is at least 1.
        int match = state.getInt(prefix + "match") + 1;
        state.putInt(prefix + "match", match);
        String result = userScore > opponentScore ? "match_winner" : userScore < opponentScore ? "match_lose" : "match_pareggio";
        state.putInt(prefix + result, state.getInt(prefix + result) + 1);
        // Integer division truncates: 2 wins in 3 matches give 66 and 1 loss gives 33, so the
        // three percentages need not add up to 100.
        state.putInt(prefix + "match_win_percent", state.getInt(prefix + "match_winner") * 100 / match);
        state.putInt(prefix + "match_lose_percent", state.getInt(prefix + "match_lose") * 100 / match);
        state.putInt(prefix + "match_pareggio_percent", state.getInt(prefix + "match_pareggio") * 100 / match);
        // Positive while winning in a row, negative while losing in a row, 0 after a draw.
        int series = state.getInt(prefix + "serie_corrente");
        // For example, a win after a series of -2 gives 1, a loss after 3 gives -1, and a draw
        // gives 0.
        series = userScore > opponentScore ? Math.max(series, 0) + 1 : userScore < opponentScore ? Math.min(series, 0) - 1 : 0;
        state.putInt(prefix + "serie_corrente", series);
        state.putInt(prefix + "max_serie_positiva", Math.max(state.getInt(prefix + "max_serie_positiva"), series));
        // Stored as a positive length, taken from the negative series.
        state.putInt(prefix + "max_serie_negativa", Math.max(state.getInt(prefix + "max_serie_negativa"), -series));
        state.putInt(prefix + "max_punti_fatti", Math.max(state.getInt(prefix + "max_punti_fatti"), userScore));
        // The first match sets the minimum outright instead of comparing it with a stored value.
        state.putInt(prefix + "min_punti_fatti", match == 1 ? userScore : Math.min(state.getInt(prefix + "min_punti_fatti"), userScore));
    }

    public String toJson(GameManager.GameState state) {
        JSONObject json = new JSONObject();
        try {
            // Takes every stat_ key, including the stat_today_*_reference date fields; if an
            // exception occurs, the keys added so far are kept.
            for (Object key : state.integerValues.keySet()) {
                if (((String) key).startsWith("stat_"))
                    json.put((String) key, state.getInt((String) key));
            }
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception StatisticsManager toJson");
        }
        return json.toString();
    }
}

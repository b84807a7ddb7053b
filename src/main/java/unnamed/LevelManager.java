/*
 * Process-wide singleton that tracks earned level points per signed-in player as strings in a map.
 * The map is loaded from and saved as a single delimited string, and cloud values are merged in at
 * most once per fromCloud reset. Levels grow in cost: level n is reached once points reach
 * 15·(n−1)·n/2, so thresholds run 15, 45, 90, 150. After each game, updatePoints adds points,
 * persists the map to game state, saves the new total to the cloud and refreshes the main
 * activity. Most methods catch and log exceptions instead of throwing.
 */
package unnamed;

import android.util.Log;

import it.dt.rubamazzetto.ui.CustomApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelManager {
  /**
   * Points a game adds: WIN_POINTS for a win, LOSE_POINTS otherwise; both are mutable statics.
   */
  public static int WIN_POINTS = 5;
  
  public static int LOSE_POINTS = 2;
  
  public static LevelManager instance;
  
  /**
   * Base cost unit: moving from level n to n+1 costs 15·n points.
   */
  public static int POINTS_PER_LEVEL = 5 * 3;
  
  public boolean fromCloud = false;
  
  /**
   * Player id mapped to a decimal point total kept as a String; every reader parses it with
   * Long.parseLong.
   */
  public Map pointsByUser = new HashMap();
  
  /**
   * Lazily creates the single instance; synchronized so concurrent first calls share one object.
   */
  public static synchronized LevelManager getInstance() {
    if (instance == null)
      instance = new LevelManager(); 
    return instance;
  }
  
  public void loadPointsMap(String storedPoints) {
    try {
      DebugLog.log("LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp storicoStringParam: " + storedPoints);
      // A null or empty string leaves the current map and the UI untouched.
      if (storedPoints != null && !storedPoints.equals("")) {
        if (this.pointsByUser == null) {
          this.pointsByUser = new HashMap();
        } else {
          this.pointsByUser.clear();
        } 
        // Format is id%KEY_VALUE%points, entries joined by %LIV_UTENTI%, matching
        // serializePointsMap. An entry without the value marker throws on keyValue[1]; the catch
        // logs it, leaving only earlier entries and skipping refreshUI.
        String[] userEntries = storedPoints.split("%LIV_UTENTI%");
        int count = userEntries.length;
        int index = 0;
        while (index < count) {
          String entry = userEntries[index];
          String[] keyValue = entry.split("%KEY_VALUE%");
          DebugLog.log("LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp chiaveValoreSplit[0]: " + keyValue[0]);
          DebugLog.log("LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp chiaveValoreSplit[1]: " + keyValue[1]);
          this.pointsByUser.put(keyValue[0], keyValue[1]);
          index++;
        } 
        refreshUI();
      } 
    } catch (Exception exception) {
      Log.e("RubaMazzetto", "Exception LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp");
    } 
  }
  
  /**
   * Counts up levels, adding 15·level to a running threshold, until points fall below it. Example:
   * 20 points passes 15 at level 1, stops under 45, giving level 2. Returns −1 when no points are
   * recorded.
   */
  public int getLevel() {
    try {
      long points = getPoints();
      if (points < 0L)
        return -1; 
      DebugLog.log("LivelloManager getLivello puntiGuadagnati: " + points);
      int level = 0;
      int threshold = 0;
      do {
        level++;
        threshold += POINTS_PER_LEVEL * level;
      } while (points >= threshold);
      DebugLog.log("LivelloManager getLivello livello: " + level);
      return level;
    } catch (Exception exception) {
      exception.printStackTrace();
      return -1;
    } 
  }
  
  /**
   * Progress through the current level in percent. Example: 20 points is level 2, 25 short of 45,
   * over a span of 30; 25/30·100 truncates to 83, giving 17. Zero or no recorded points give 0.
   */
  public int getPercentage() {
    long points = getPoints();
    DebugLog.log("LivelloManager getPercentuale puntiGuadagnati: " + points);
    DebugLog.log("LivelloManager getPercentuale: " + (points == 0L ? 0 : 100 - (int)((float)Math.abs(getPointsToNextLevel()) / (getLevel() * POINTS_PER_LEVEL) * 100.0F)));
    return points > 0L ? 100 - (int)((float)Math.abs(getPointsToNextLevel()) / (getLevel() * POINTS_PER_LEVEL) * 100.0F) : 0;
  }
  
  /**
   * Returns the current player's parsed total, or −1 when not signed in, the id is empty, no entry
   * exists or parsing fails.
   */
  public long getPoints() {
    try {
      if (GoogleGameManager.getInstance().isSignedIn()) {
        String playerId = GoogleGameManager.getInstance().getIdWhoMasterSlave();
        DebugLog.log("LivelloManager getPuntiGuadagnati idWhoMasterSlaveParam: " + playerId);
        if (playerId == null || playerId.equals(""))
          return -1L;
        if (this.pointsByUser != null && this.pointsByUser.containsKey(playerId) && this.pointsByUser.get(playerId) != null
            && !((String)this.pointsByUser.get(playerId)).trim().equals(""))
          return Long.parseLong(((String)this.pointsByUser.get(playerId)).trim());
      } 
    } catch (Exception exception) {
      Log.e("RubaMazzetto", "Errore LivelloManager getPuntiGuadagnati");
      exception.printStackTrace();
    } 
    return -1L;
  }
  
  /**
   * Rebuilds the threshold getLevel stopped at and returns points minus it, so the result is
   * negative: the points still missing. Example: 20 points gives 20 − 45 = −25.
   */
  public int getPointsToNextLevel() {
    long points = getPoints();
    int level = getLevel();
    int counter = 0;
    for (int step = 1; step <= level; step++)
      counter += POINTS_PER_LEVEL * step;
    // Only reached when points already meet the threshold; it then extends to the next level's
    // threshold.
    if (points >= counter)
      counter += (level + 1) * POINTS_PER_LEVEL; 
    DebugLog.log("LivelloManager getPuntiPerCompletareIlLivello puntiGuadagnati: " + points);
    DebugLog.log("LivelloManager getPuntiPerCompletareIlLivello counterPunti: " + counter);
    long difference = points - counter;
    DebugLog.log("LivelloManager getPuntiPerCompletareIlLivello DIFFERENZA: " + difference);
    return (int)difference;
  }
  
  /**
   * Joins id%KEY_VALUE%points entries with %LIV_UTENTI% in HashMap order; an empty map gives an
   * empty string.
   */
  public String serializePointsMap() {
    String result = "";
    try {
      Iterator iterator = this.pointsByUser.keySet().iterator();
      result = "";
      while (iterator.hasNext()) {
        String key = (String)iterator.next();
        if (!result.equals(""))
          result = result + "%LIV_UTENTI%";
        DebugLog.log("LivelloManager getStringHashMapStoricoPuntiGuadagnatiUtentiApp mapKeyString: " + key);
        result = result + key + "%KEY_VALUE%" + this.pointsByUser.get(key);
      } 
    } catch (Exception exception) {
      Log.e("RubaMazzetto", "Exception LivelloManager salvaHashMapStoricoPuntiGuadagnatiUtentiApp");
    } 
    DebugLog.log("LivelloManager getStringHashMapStoricoPuntiGuadagnatiUtentiApp stringaResult: " + result);
    return result;
  }
  
  public boolean isFromCloud() { return this.fromCloud; }
  
  public void setFromCloud(boolean fromCloud) { this.fromCloud = fromCloud; }
  
  /**
   * Merges a cloud total only while fromCloud is false, the player is signed in and the value is
   * positive. It replaces the stored value only when that is missing, blank or lower, so the
   * larger total is kept.
   */
  public void setPointsFromCloud(long cloudPoints) {
    try {
      if (!this.fromCloud)
        if (GoogleGameManager.getInstance().isSignedIn() && cloudPoints > 0L) {
          String playerId = GoogleGameManager.getInstance().getIdWhoMasterSlave();
          DebugLog.log("LivelloManager setPuntiGuadagnatiDalCloud idWhoMasterSlaveParam: " + playerId);
          // Returning here leaves fromCloud false, so a later call can still merge.
          if (playerId == null || playerId.equals(""))
            return; 
          if (this.pointsByUser == null) {
            this.pointsByUser = new HashMap();
            this.pointsByUser.put(playerId, String.valueOf(cloudPoints));
          } else if (!this.pointsByUser.containsKey(playerId) || this.pointsByUser.get(playerId) == null || ((String)this.pointsByUser.get(playerId)).trim().equals("") || Long.parseLong(((String)this.pointsByUser.get(playerId)).trim()) < cloudPoints) {
            this.pointsByUser.put(playerId, String.valueOf(cloudPoints));
          } 
          refreshUI();
          // Set after merging, so further cloud values are ignored until setFromCloud(false).
          setFromCloud(true);
        }  
    } catch (Exception exception) {
      Log.e("RubaMazzetto", "Errore LivelloManager setPuntiGuadagnatiDalCloud");
      exception.printStackTrace();
    } 
  }
  
  /**
   * Stores the value without checking sign-in; a null map or empty id skips the write.
   */
  public final void updatePointsForCurrentUser(long points) {
    try {
      String playerId = GoogleGameManager.getInstance().getIdWhoMasterSlave();
      DebugLog.log("LivelloManager updateHashMapStoricoPuntiGuadagnatiUtentiApp idWhoMasterSlaveParam: " + playerId);
      if (this.pointsByUser != null && playerId != null && !playerId.equals(""))
        this.pointsByUser.put(playerId, String.valueOf(points)); 
    } catch (Exception exception) {
      Log.e("RubaMazzetto", "Exception LivelloManager updateHashMapStoricoPuntiGuadagnatiUtentiApp");
    } 
  }
  
  /**
   * Adds game points to the current total, treating no record (−1) as 0, so a first win stores 5.
   * The serialized map goes to game state and the new total is saved to the cloud as its decimal
   * string's bytes.
   */
  public void updatePoints(boolean won) {
    try {
      long points = getPoints();
      long newPoints = (points < 0L ? 0L : points) + (won ? WIN_POINTS : LOSE_POINTS);
      updatePointsForCurrentUser(newPoints);
      GameManager.getInstance().getStateGame().updateLivelloPuntiGuadagnati(serializePointsMap());
      byte[] data = ("" + newPoints).getBytes();
      GoogleGameManager.getInstance().saveLivelloGame(data, "Livello di gioco");
      refreshUI();
    } catch (Exception exception) {
      Log.e("RubaMazzetto", "Errore LivelloManager updatePunti");
      exception.printStackTrace();
    } 
  }
  
  /**
   * Skipped when there is no main activity, so updates made in the background only change the
   * stored data.
   */
  public final void refreshUI() {
    if (CustomApplication.getMainActivity() != null) {
      CustomApplication.getMainActivity().updateUI(true, "LivelloManager updateUI");
      CustomApplication.getMainActivity().refreshLevel();
    } 
  }
}

/*
 * Keeps the state of a two-player card game with a shared table pile and drives its deals, moves,
 * captures and restores. The state is a fixed 40-card deck, string-keyed int, boolean and string
 * maps, and lists of SavedCards for replay. The getInstance methods return one shared GameManager,
 * GameState, Trick and TablePile, so every caller works on the same game. dealCards shuffles the
 * deck from a seed and tags each card with owner, trick number and pick order, and
 * routeCardsToPiles places the cards on the two Boards or the table pile. playCard then moves one
 * card at a time and logs it, and restoreGame re-deals from the stored seed and replays that log.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GameManager {

    public static GameManager instance;

    /**
     * A compact record of one played card, kept in GameState's topCards and tableCards lists and
     * persisted as JSON with the keys "0" to "3" for seed, symbol, sequence number and
     * multiple-pick value.
     */
    public static class SavedCard {

        public byte symbol;
        public byte seed;
        public byte sequenceNumber;
        public int multiplePick;

        public SavedCard() {
            super();
        }

        /**
         * Returns null for null, blank or malformed input, and also when any of the four keys is
         * missing, because getInt throws JSONException then. Each int is narrowed to a byte, so
         * values outside -128..127 wrap. multiplePick is narrowed too before it is widened back to
         * int, so a stored 200 comes back as -56.
         */
        public static SavedCard parse(String value) {
            if (value==null) {
                return null;
            }
            if (value.trim().equals("")) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(value);
                SavedCard savedCard = new SavedCard();
                savedCard.setSeed((byte) json.getInt("0"));
                savedCard.setSymbol((byte) json.getInt("1"));
                savedCard.setSequenceNumber((byte) json.getInt("2"));
                savedCard.setMultiplePick((byte) json.getInt("3"));
                return savedCard;
            }
            catch(JSONException ex) {
                return null;
            }
        }

        /**
         * @return the multiplePick
         */
        public int getMultiplePick() {
            return multiplePick;
        }

        /**
         * @return the sequenceNumber
         */
        public byte getSequenceNumber() {
            return sequenceNumber;
        }

        /**
         * @return the seed
         */
        public byte getSeed() {
            return seed;
        }

        /**
         * @return the symbol
         */
        public byte getSymbol() {
            return symbol;
        }

        /**
         * @param multiplePick the multiplePick to set
         */
        public void setMultiplePick(int multiplePick) {
            this.multiplePick = multiplePick;
        }

        /**
         * @param savedCardSequenceNumber the SavedCardSequenceNumber to set
         */
        public void setSequenceNumber(byte savedCardSequenceNumber) {
            this.sequenceNumber = savedCardSequenceNumber;
        }

        /**
         * @param seed the seed to set
         */
        public void setSeed(byte seed) {
            this.seed = seed;
        }

        /**
         * @param symbol the symbol to set
         */
        public void setSymbol(byte symbol) {
            this.symbol = symbol;
        }

        /**
         * Writes the same four keys that parse reads, so parse(card.toString()) rebuilds an equal
         * card, and restoreGame uses that to copy the saved lists. On JSONException it returns an
         * empty string, which parse turns back into null.
         */
        @Override
        public String toString() {
            try {
                JSONObject json = new JSONObject();
                json.put("0", this.seed);
                json.put("1", this.symbol);
                json.put("2", this.sequenceNumber);
                json.put("3", this.multiplePick);
                return json.toString();
            }
            catch (JSONException ex) {
                return "";
            }
        }
    }

    /**
     * Holds everything that is persisted between sessions: three typed maps addressed by string
     * keys, the two replay lists, the 40 deck Card objects and the last capturing card of each
     * side. The deck is built once in the constructor, and later deals reuse the same Card objects
     * and only rewrite their fields.
     */
    public static class GameState {

        public static GameState instance ;

        public GameState() {

            // count walks cardSlots from 0 to 39 across both loops, so a card lands in slot
            // (i-1)*10 + (o-1); for example i=2 with value 3 fills slot 12.
            byte count = 0;

            for (byte i=1; i<=4; i++) {

                // The switch picks one of four byte suit codes for each i; the starting value 100
                // is also the code chosen for i=1.
                byte letter = 100;

                switch (i) {

                    case 1:
                        letter = 100;
                        break;

                    case 2:
                        letter = 98;
                        break;

                    case 3:
                        letter = 99;
                        break;

                    case 4:
                        letter = 115;
                        break;

                }

                for (byte o=1; o<=10; o++) {
                    // Each card is built with sequence 0, and the Card constructor copies that
                    // value into score as well.
                    this.cardSlots[count] = new GameManager.Card(letter, o, (byte)0);
                    ++count;
                }

            }

            // Indica il giocatore che distribuisce le carte alla partita

            this.putInt("giocatore_mazziere", 0);

            // resetState runs after giocatore_mazziere is stored, and it leaves that key alone, so
            // a fresh state starts with dealer 0 and the game marked as ended.
            this.resetState();

        }

        /**
         * Lazily creates the shared state; synchronized so that two threads calling it at once
         * still get the same instance.
         */
        public static synchronized GameState getInstance() {
            if (GameState.instance==null) {
                GameState.instance = new GameState();
            }
            return(GameState.instance);
        }

        public SavedCardComparator savedCardComparator = new SavedCardComparator();
        /**
         * The maps are raw, and the typed getters cast on read, so a value of another type stored
         * under a key fails only when it is read back.
         */
        public final Map integerValues = new HashMap();
        public final Map booleanValues = new HashMap();
        public final Map stringValues = new HashMap();
        /**
         * tableCards collects SavedCards for moves made by rank 1, and topCards collects those
         * made by rank 0; playCard fills them and restoreGame replays them.
         */
        public List tableCards = new ArrayList(20);
        public List topCards = new ArrayList(20);
        /**
         * The fixed deck in construction order; the slot index is the deckIndex that dealCards
         * draws.
         */
        public final Card[] cardSlots = new Card[40];
        /**
         * The most recent capturing card of each side; playCard compares a new card's value with
         * the other side's entry to detect a repeat.
         */
        public Card lastWonCardUser = null;
        public Card lastWonCardOpponent = null;
        /**
         * The same Trick singleton that the rest of the code reaches through getTrickState.
         */
        public final Trick trickState = Trick.getInstance();
        public final GameManager.StateLock lock = new GameManager.StateLock();

        /**
         * A missing key reads as 0, so counters that were never set start from zero when callers
         * add to them.
         */
        public Integer getInt(String key) {
            return (Integer)(this.integerValues.containsKey(key)?this.integerValues.get(key):0);
        }

        /**
         * A missing key reads as false, so flags such as score_end_game are off until someone
         * stores them.
         */
        public Boolean getBoolean(String key) {
            return (Boolean)(this.booleanValues.containsKey(key)?this.booleanValues.get(key):false);
        }

        public Card[] getCardSlots() {
            return this.cardSlots;
        }

        /**
         * Serializes every boolean under its own key, in the form loadBooleanValues reads back;
         * returns an empty string if JSONObject.put throws.
         */
        public String booleanValuesJson() {
            try {
                JSONObject json = new JSONObject();
                for (String key : (Set<String>)booleanValues.keySet()) {
                    json.put(key, booleanValues.get(key));
                }
                return json.toString();
            }
            catch (JSONException ex) {
                return "";
            }
        }

        /**
         * Keys are the sequence numbers as strings, and each value is the card's own JSON text, so
         * the result holds JSON strings inside a JSON object. Two cards with the same sequence
         * number would leave only the later one.
         */
        public String tableCardsJson() {
            try {
                JSONObject json = new JSONObject();
                for (byte i=0; i<tableCards.size(); i++) {
                    SavedCard savedCard = (SavedCard)this.tableCards.get(i);
                    json.put(String.valueOf(savedCard.getSequenceNumber()), savedCard.toString());
                }
                return json.toString();
            }
            catch (JSONException ex) {
                return "";
            }
        }

        /**
         * Same layout as tableCardsJson, built from topCards; loadTopCards reads it back.
         */
        public String topCardsJson() {
            try {
                JSONObject json = new JSONObject();
                for (byte i=0; i<topCards.size(); i++) {
                    SavedCard savedCard = (SavedCard)this.topCards.get(i);
                    json.put(String.valueOf(savedCard.getSequenceNumber()), savedCard.toString());
                }
                return json.toString();
            }
            catch (JSONException ex) {
                return "";
            }
        }

        /**
         * Serializes the int map; loadIntegerValues later casts each value back to Integer.
         */
        public String integerValuesJson() {
            try {
                JSONObject json = new JSONObject();
                for (String key : (Set<String>)integerValues.keySet()) {
                    json.put(key, integerValues.get(key));
                }
                return json.toString();
            }
            catch (JSONException ex) {
                return "";
            }
        }

        /**
         * Each value is cast to String before it is written, so the map must hold only strings.
         */
        public String stringValuesJson() {
            try {
                JSONObject json = new JSONObject();
                for (String key : (Set<String>)stringValues.keySet()) {
                    json.put(key, ((String)stringValues.get(key)).toString());
                }
                return json.toString();
            }
            catch (JSONException ex) {
                return "";
            }
        }

        /**
         * Only raises a flag in the boolean map; nothing here reads it, and exceptions are logged
         * rather than thrown.
         */
        public void updateDataStatisticsLeaderboardEndGame() {
            try {
                this.putBoolean("update_data_statistics_leaderboard_end_game", true);
            }
            catch (Exception ex) {
                Log.e("RubaMazzetto", "Exception StateGameManager StateGame updateDataStatisticsLeaderboardEndGame");
            }
        }

        /**
         * Stores the given text under storico_livello_punti_guadagnati, replacing any earlier
         * value.
         */
        public void updateLivelloPuntiGuadagnati(String livelloPuntiGuadagnati) {
            try {
                this.putString("storico_livello_punti_guadagnati", livelloPuntiGuadagnati);
            }
            catch (Exception ex) {
                Log.e("RubaMazzetto", "Exception StateGameManager StateGame updateLivelloPuntiGuadagnati");
            }
        }

        public List getTableCards() {
            return this.tableCards;
        }

        public void setLastWonCardOpponent(Card lastWonCardOpponent) {
            this.lastWonCardOpponent = lastWonCardOpponent;
        }

        public void setLastWonCardUser(Card lastWonCardUser) {
            this.lastWonCardUser = lastWonCardUser;
        }

        public Card getLastWonCardOpponent() {
            return this.lastWonCardOpponent;
        }

        public Card getLastWonCardUser() {
            return this.lastWonCardUser;
        }

        public List getTopCards() {
            return this.topCards;
        }

        public Trick getTrickState() {
            return this.trickState;
        }

        /**
         * Returns 10 before any card is played, 6 when progressivo_carta is a positive multiple of
         * 6 below 36 (6, 12, 18, 24 or 30), and 0 otherwise; for example 12 gives 6, while 13 and
         * 36 give 0.
         */
        public int getPlayableCountHint() {
            int progressivoCarte = getInt("progressivo_carta");
            return ((progressivoCarte == 0) ? 10 : ((progressivoCarte > 0) && (progressivoCarte < 36) && (progressivoCarte % 6) == 0) ? 6 : 0);
        }

        /**
         * Ceiling of progressivo_carta / 6: 0 gives 0, 1 to 6 give 1, 7 gives 2 and 36 gives 6.
         * playCard reads it before bumping the counter.
         */
        public int getRoundCount() {
            int progressivoCarte = getInt("progressivo_carta");
            int mano = (progressivoCarte / 6);
            mano += (((progressivoCarte % 6) == 0) ? 0 : 1);
            return mano;
        }

        /**
         * True only when the end flag is set, at least one card has been played and both scores
         * match. equals compares the boxed values, so the result stays correct above the
         * small-Integer cache range.
         */
        public boolean isDrawGame() {
            return getBoolean("score_end_game") && !isStartOfGame() && getInt("score_score_user").equals(getInt("score_score_android"));
        }

        public boolean isGameEnded() {
            return getBoolean("score_end_game");
        }

        public boolean isStartOfGame() {
            return getInt("progressivo_carta")==0;
        }

        /**
         * True when the game is over, or when none of the 40 cards has its played flag set.
         * dealCards sets played on every card it deals, so right after a deal of an unfinished
         * game this returns false.
         */
        public boolean isDeckUntouched() {

            boolean isNotRecovery = true;

            if (!isGameEnded()) {
                for (byte i=0; i<cardSlots.length; i++) {
                    if (Card.isPlayed(cardSlots[i])) {
                        isNotRecovery = false;
                        break;
                    }
                }
            }

            return isNotRecovery;
        }

        /**
         * A missing key reads as the empty string, which Long.parseLong rejects in the reset
         * methods.
         */
        public String getString(String key) {
            return (String)(this.stringValues.containsKey(key)?this.stringValues.get(key):"");
        }

        /**
         * Merges into the existing map without clearing it, so keys missing from the JSON keep
         * their old values. Null, blank or malformed input leaves the map unchanged, because
         * parsing fails before any put. A non-boolean value makes the Boolean cast throw
         * ClassCastException, which this method does not catch.
         */
        public void loadBooleanValues(String booleanValuesJson) {

            if (booleanValuesJson==null) {
                return;
            }

            if (booleanValuesJson.trim().equals("")) {
                return;
            }

            try {
                JSONObject json = new JSONObject(booleanValuesJson);
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    booleanValues.put(key, (Boolean)json.get(key));
                }
                return;
            }
            catch (JSONException ex) {
            }
            catch (NumberFormatException ex) {
            }

        }

        /**
         * Unlike the map loaders, this clears the list before parsing, so malformed JSON leaves it
         * empty rather than unchanged. Each value is the nested JSON text of one SavedCard, and
         * parse returns null for a bad entry, so the list may contain nulls.
         */
        public void loadTableCards(String tableCardsJson) {

            if (tableCardsJson==null) {
                return;
            }

            if (tableCardsJson.trim().equals("")) {
                return;
            }

            try {
                tableCards.clear();
                JSONObject json = new JSONObject(tableCardsJson);
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    this.tableCards.add(GameManager.SavedCard.parse((String)json.get((String)keys.next())));
                }
                // Sorted by sequence number so the result does not depend on the key order
                // JSONObject returns.
                Collections.sort(this.tableCards, savedCardComparator);
            }
            catch (JSONException ex) {
            }
            catch (NumberFormatException ex) {
            }
        }

        /**
         * Mirrors loadTableCards for topCards: the list is cleared first and then filled and
         * sorted with savedCardComparator, so the order does not depend on JSONObject's key order.
         */
        public void loadTopCards(String topCardsJson) {

            if (topCardsJson==null) {
                return;
            }

            if (topCardsJson.trim().equals("")) {
                return;
            }

            try {
                this.topCards.clear();
                JSONObject json = new JSONObject(topCardsJson);
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    this.topCards.add(GameManager.SavedCard.parse((String)json.get((String)keys.next())));
                }
                Collections.sort(this.topCards, savedCardComparator);
            }
            catch (JSONException ex) {
            }
            catch (NumberFormatException ex) {
            }
        }

        /**
         * Merges like loadBooleanValues. A JSON number that org.json does not return as an Integer
         * makes the cast throw ClassCastException, which propagates to the caller;
         * restoreStateStrings catches it.
         */
        public void loadIntegerValues(String integerValuesJson) {

            if (integerValuesJson==null) {
                return;
            }

            if (integerValuesJson.trim().equals("")) {
                return;
            }

            try {
                JSONObject json = new JSONObject(integerValuesJson);
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    integerValues.put(key, (Integer)json.get(key));
                }
            }
            catch (JSONException ex) {
            }
            catch (NumberFormatException ex) {
            }
        }

        /**
         * Merges the string map; non-string JSON values make the cast throw ClassCastException,
         * which is not caught here.
         */
        public void loadStringValues(String stringValuesJson) {

            if (stringValuesJson==null) {
                return;
            }

            if (stringValuesJson.trim().equals("")) {
                return;
            }

            try {
                JSONObject json = new JSONObject(stringValuesJson);
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    stringValues.put(key, (String)json.get(key));
                }
            }
            catch (JSONException ex) {
            }
            catch (NumberFormatException ex) {
            }
        }

        /**
         * Removes both the stat_today keys and the stat_general keys, so all of them read back as
         * 0 through getInt afterwards.
         */
        public void clearDailyStats() {

            // Dati statistiche partite in rete di oggi

            // Date di riferimento statistiche partite di oggi
            integerValues.remove("stat_today_day_of_month_reference");
            integerValues.remove("stat_today_month_reference");
            integerValues.remove("stat_today_year_reference");

            integerValues.remove("stat_today_match");
            integerValues.remove("stat_today_match_winner");
            integerValues.remove("stat_today_match_lose");
            integerValues.remove("stat_today_match_pareggio");
            integerValues.remove("stat_today_match_win_percent");
            integerValues.remove("stat_today_match_lose_percent");
            integerValues.remove("stat_today_match_pareggio_percent");
            integerValues.remove("stat_today_serie_corrente");
            integerValues.remove("stat_today_max_serie_positiva");
            integerValues.remove("stat_today_max_serie_negativa");
            integerValues.remove("stat_today_max_punti_fatti");
            integerValues.remove("stat_today_min_punti_fatti");

            // Dati statistiche partite in rete generali

            integerValues.remove("stat_general_match");
            integerValues.remove("stat_general_match_winner");
            integerValues.remove("stat_general_match_lose");
            integerValues.remove("stat_general_match_pareggio");
            integerValues.remove("stat_general_match_win_percent");
            integerValues.remove("stat_general_match_lose_percent");
            integerValues.remove("stat_general_match_pareggio_percent");
            integerValues.remove("stat_general_serie_corrente");
            integerValues.remove("stat_general_max_serie_positiva");
            integerValues.remove("stat_general_max_serie_negativa");
            integerValues.remove("stat_general_max_punti_fatti");
            integerValues.remove("stat_general_min_punti_fatti");

        }

        /**
         * Marks the game as ended, zeroes both scores and progressivo_carta, empties the two
         * replay lists and clears the multiplayer flag. It leaves the deck cards, the Trick, the
         * last-won cards and keys such as giocatore_mazziere and the seeds as they are. Callers
         * that start a game set score_end_game back to false afterwards.
         */
        public void resetState() {

            putBoolean("score_end_game", true);

            putInt("score_score_user", 0);
            putInt("score_score_android", 0);

            putInt("progressivo_carta", 0);

            tableCards.clear();
            topCards.clear();

            putBoolean("inizio_partita_multiplayer", false);

        }

        /**
         * Called on every settings change: the animation durations follow the stored speed.
         */
        public void onSettingsChanged() {
            AnimationSettings.getInstance().applySettings();
        }

        public void putBoolean(String key, Boolean value) {
            this.booleanValues.put(key, value);
        }

        public void putInt(String key, Integer value) {
            this.integerValues.put(key, value);
        }

        public void putString(String key, String value) {
            this.stringValues.put(key, value);
        }

    }

    /**
     * Describes the move being shown: the card played, the cards it captures, which captured card
     * is selected, whose turn it is and an extra card set when a repeat is captured.
     */
    public static class Trick {

        public static Trick instance;

        public Trick() {
        }

        public static synchronized Trick getInstance() {
            if (Trick.instance==null) {
                Trick.instance = new Trick();
            }
            return(Trick.instance);
        }

        public Card leadCard;
        public List capturedCards = new ArrayList();
        /**
         * -1 means no captured card is selected; playCard sets 0 when the capture list is
         * non-empty.
         */
        public int selectedIndex = -1;
        /**
         * 2 is the same code that dealCards and TablePile use as the owner for the table.
         */
        public byte turnOwner = 2;
        public boolean completed = false;
        public Card secondCard;

        /**
         * @return the leadCard
         */
        public Card getLeadCard() {
            return leadCard;
        }

        /**
         * @return the secondCard
         */
        public Card getSecondCard() {
            return secondCard;
        }

        /**
         * @return the turnOwner
         */
        public byte getTurnOwner() {
            return turnOwner;
        }

        /**
         * @return the selectedIndex
         */
        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * @return the capturedCards
         */
        public List getCapturedCards() {
            return capturedCards;
        }

        /**
         * @return the completed
         */
        public boolean isCompleted() {
            return completed;
        }

        /**
         * capturedCards.clear() empties whatever list was last passed to setCapturedCards, because
         * that setter stores the reference itself. secondCard is not cleared here; playCard sets
         * it to null explicitly.
         */
        public void reset() {
            leadCard = null;
            capturedCards.clear();
            selectedIndex = -1;
            turnOwner = 2;
            completed = false;
        }

        /**
         * @param firstCard the leadCard to set
         */
        public void setLeadCard(Card firstCard) {
            this.leadCard = firstCard;
        }

        /**
         * @param secondCard the secondCard to set
         */
        public void setSecondCard(Card secondCard) {
            this.secondCard = secondCard;
        }

        /**
         * @param turnOwner the turnOwner to set
         */
        public void setTurnOwner(byte turnOwner) {
            this.turnOwner = turnOwner;
        }

        /**
         * @param selectedIndex the selectedIndex to set
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * @param capturedCards the capturedCards to set
         */
        public void setCapturedCards(List capturedCards) {
            // Keeps the caller's list rather than a copy, and null is accepted; playCard checks
            // for null before it reads the size.
            this.capturedCards = capturedCards;
        }

    }

    public static class StateLock {
    }

    /**
     * One deck card. owner is 0 for the bottom board, 1 for the top board and any other value for
     * the table, as routeCardsToPiles shows. rank keeps the side the card was dealt to, and played
     * is true while the card is on a board or on the table and false once it is captured.
     */
    public static class Card {

        public byte owner;
        public byte rank;
        public byte position;
        public byte suit;
        public byte value;
        public boolean played = false;

        /**
         * @return the owner
         */
        public byte getOwner() {
            return owner;
        }

        /**
         * @return the rank
         */
        public byte getRank() {
            return rank;
        }

        /**
         * @return the position
         */
        public byte getPosition() {
            return position;
        }

        /**
         * @return the suit
         */
        public byte getSuit() {
            return suit;
        }

        /**
         * @return the value
         */
        public byte getValue() {
            return value;
        }

        /**
         * @return the trickNumber
         */
        public byte getTrickNumber() {
            return trickNumber;
        }

        /**
         * @return the pickOrder
         */
        public byte getPickOrder() {
            return pickOrder;
        }

        /**
         * @return the played
         */
        public boolean isPlayedFlag() {
            return played;
        }

        /**
         * @param played the played to set
         */
        public void setPlayed(boolean played) {
            this.played = played;
        }

        /**
         * @param card the card to check
         * @return the played flag of the card
         */
        public static boolean isPlayed(Card card) {
            // Reads the flag directly, so a null card throws NullPointerException; GameState fills
            // all 40 slots, so isDeckUntouched never passes null.
            return card.played;
        }

        /**
         * trickNumber and pickOrder are the 1-based row and column of the card on a Board;
         * position is set to progressivo_prese when the card is captured.
         */
        public byte sequence;
        public byte score;
        public boolean taken;
        public byte trickNumber;
        public byte pickOrder;

        /**
         * @param pickOrder the pickOrder to set
         */
        public void setPickOrder(byte pickOrder) {
            this.pickOrder = pickOrder;
        }

        /**
         * score starts equal to sequence, which is 0 for every card GameState builds; trick number
         * and pick order stay 0 until dealCards sets them.
         */
        public Card(byte suit, byte value, byte sequence) {
            super();
            this.suit = suit;
            this.value = value;
            this.sequence = sequence;
            this.score = sequence;
            this.trickNumber = 0;
            this.pickOrder = 0;
        }

        /**
         * @param owner the owner to set
         */
        public void setOwner(byte owner) {
            this.owner = owner;
        }

        /**
         * @param rank the rank to set
         */
        public void setRank(byte rank) {
            this.rank = rank;
        }

        /**
         * @param position the position to set
         */
        public void setPosition(byte position) {
            this.position = position;
        }

        /**
         * @param taken the taken to set
         */
        public void setTaken(boolean taken) {
            this.taken = taken;
        }

        /**
         * @param trickNumber the trickNumber to set
         */
        public void setTrickNumber(byte trickNumber) {
            this.trickNumber = trickNumber;
        }

    }


    /**
     * The cards lying face up on the table, with a parallel list of their values and a running
     * total of those values; shared as a singleton.
     */
    public static class TablePile {

        public static TablePile instance;

        public TablePile() {
            this.pointTotal = 0;
        }

        public static synchronized TablePile getInstance() {
            if (TablePile.instance==null) {
                TablePile.instance = new TablePile();
            }
            return(TablePile.instance);
        }

        public List cards = new ArrayList();
        public List cardValues = new ArrayList();

        /**
         * Built during field initialization with a reference to this pile, after cards and
         * cardValues already exist; getGroup passes each query on to it.
         */
        public CardGrouper grouper = CardGrouper.create(this);

        public int pointTotal = 0;

        /**
         * Ignores a card that is already in the list (Card has no equals override, so the check is
         * by identity). Otherwise it adds the card's value to pointTotal and sets its owner to 2.
         * For example, adding cards of value 3 and 7 gives a pointTotal of 10.
         */
        public void addCard(Card card) {
            if (!cards.contains(card)) {
                pointTotal += card.getValue();
                card.setOwner((byte)2);
                cards.add(card);
                cardValues.add(card.getValue());
            }
        }

        /**
         * Narrowed to a byte, which is enough because the deck holds only 40 cards.
         */
        public byte cardCount() {
            return (byte)cards.size();
        }

        public Card getCard(byte index) {
            return (Card)cards.get(index);
        }

        public List getGroup(Card card) {
            return grouper.groupCards(card);
        }

        public List getCards() {
            return cards;
        }

        /**
         * Only a card that was actually removed changes the totals, and pointTotal is floored at
         * 0. Removing Byte.valueOf(value) selects the remove(Object) overload instead of
         * remove(int index). It drops the first equal Byte, so with two 5s on the table removing
         * either card removes one 5.
         */
        public void removeCard(Card card) {
            if (cards.remove(card)) {
                pointTotal -= card.getValue();
                if (pointTotal<0) {
                    pointTotal = 0;
                }
                cardValues.remove(Byte.valueOf(card.getValue()));
            }
        }

        /**
         * Resets all three fields together, so the value list and the total stay in step with the
         * cards.
         */
        public void clear() {
            cards.clear();
            cardValues.clear();
            pointTotal = 0;
        }

    }

    /**
     * A 6 x 3 grid of one side's hand, with rows for trick numbers 1 to 6 and columns for pick
     * orders 1 to 3. It is an inner class, so every Board belongs to a GameManager instance.
     */
    public class Board {

        public byte player;
        public Card[][] slots = new GameManager.Card[6][3];

        public Board(byte player) {
            super();
            this.player = player;
            this.clearSlots();
        }

        public void clearSlots() {
            for (byte i=0; i<this.slots.length; i++) {
                for (byte c=0; c<3; c++) {
                    this.slots[i][c] = null;
                }
            }
        }

        /**
         * Ignores null cards, cards with a trick number outside 1..6 or a pick order outside 1..3,
         * and table cards (owner 2). Otherwise the card goes to slots[trick-1][pick-1]; for
         * example trick 2 with pick 3 lands in slots[1][2] and overwrites whatever was there.
         */
        public void placeCard(Card card) {
            if ((this.slots!=null) && (card!=null)) {
                if ((card.getTrickNumber()<=0) || (card.getTrickNumber()>6) || (card.getPickOrder()<=0) || (card.getPickOrder()>3) || (card.getOwner()==2)) {
                    return;
                }
                if ((this.slots.length==6) && (this.slots[card.getTrickNumber()-1].length==3)) {
                    this.slots[card.getTrickNumber()-1][card.getPickOrder()-1] = card;
                }
            }
        }

        /**
         * Uses the same bounds as placeCard but has no owner check, so it still clears the slot
         * after playCard has changed the card's owner.
         */
        public void removeCard(Card card) {
            if ((this.slots!=null) && (card!=null)) {
                if ((card.getTrickNumber()<=0) || (card.getTrickNumber()>6) || (card.getPickOrder()<=0) || (card.getPickOrder()>3)) {
                    return;
                }
                if ((this.slots.length==6) && (this.slots[card.getTrickNumber()-1].length==3)) {
                    this.slots[card.getTrickNumber()-1][card.getPickOrder()-1] = null;
                }
            }
        }

        /**
         * seed is compared with the suit and symbol with the value, and rows are scanned in order,
         * so the first match row by row wins; returns null when nothing matches.
         */
        public Card findCard(byte seed, byte symbol) {

            if (this.slots==null) {
                return(null);
            }

            for (byte i=0; i<this.slots.length; i++) {
                for (byte c=0; c<this.slots[i].length; c++) {
                    if (this.slots[i][c]!=null) {
                        if ((this.slots[i][c].getSuit()==seed) && (this.slots[i][c].getValue()==symbol)) {
                            return(this.slots[i][c]);
                        }
                    }
                }
            }

            return(null);

        }

        /**
         * The row number is 1-based, and the method returns the board's own array, so writes to it
         * change the board.
         */
        public Card[] getRow(byte trickNumber) {

            if (trickNumber<=0) {
                return(null);
            }

            if (trickNumber>this.slots.length) {
                return(null);
            }

            return(this.slots[trickNumber-1]);

        }

        /**
         * @return the player
         */
        public byte getPlayer() {
            return player;
        }

    }

    /**
     * Field initializers, including stateGame, run before this body, so stateGame can already be
     * reset here. The Boards are created in the constructor because Board is an inner class and
     * needs this instance.
     */
    public GameManager() {
        super();
        this.bottomBoard = new Board((byte)0);
        this.topBoard = new Board((byte)1);
        this.tablePile = TablePile.getInstance();
        this.tableController = TableController.getInstance();
        this.stateGame.resetState();
        this.tableController.reset();
        this.settings = Settings.getInstance();
    }

    public void setRematchMultiplayer(boolean value) {
        this.stateGame.putBoolean("rivincita_partita_multiplayer", value);
    }

    public void setSeedMultiplayer(String value) {
        this.stateGame.putString("seed_carte_multiplayer", value);
    }

    /**
     * Deals all 40 cards from the given seed, so the same seed and the same stored dealer give the
     * same deal, which restoreGame relies on. The first four cards go to the table and the rest to
     * the players. If more than two table cards share a value, the seed goes up by one and the
     * whole deal starts again.
     */
    public final void dealCards(long seed) {

        boolean reshuffle = false;
        // counts[v-1] is the number of table cards of value v in the current attempt, for values 1
        // to 10.
        byte[] counts = new byte[10];

        do {

            for (byte a=0; a<counts.length; ++a) {
                counts[a] = 0;
            }

            reshuffle = false;

            List releaseCards = new ArrayList(40);

            for (byte n=0; n<40; n++) {
                releaseCards.add(n);
            }

            // A fixed seed makes java.util.Random produce the same sequence every time, so each
            // attempt for a given seed repeats exactly.
            Random random = new Random(seed);
            byte selectedIndex;
            byte deckIndex;
            byte playerOwner = 2;

            // The multiplayer flag must be set before dealing; the reset methods set it just
            // before calling this. The seed is stored on every attempt, so after a reshuffle the
            // stored value is the seed that produced the final deal.
            if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {
                this.stateGame.putString("seed_carte_multiplayer_ripristino", seed+"");
            }
            else {
                this.stateGame.putString("seed_carte", seed+"");
            }

            // The dealer is read from the state map on each attempt; the reset methods store it
            // before dealing.
            byte playerDealer = this.stateGame.getInt("giocatore_mazziere").byteValue();
            Card[] controller = this.stateGame.getCardSlots();
            byte turn = 1;
            byte opponentCount = 0;
            byte playerCount = 0;

            for (byte count=0; count<40; ++count) {

                // Draws one of the deck indexes still left, so no index is drawn twice within an
                // attempt.
                selectedIndex = (byte) random.nextInt(releaseCards.size());
                deckIndex = ((Byte)releaseCards.get(selectedIndex)).byteValue();

                Card card = controller[deckIndex];

                // The first four cards go to the table, the rest alternate between the players
                if ((count==0) || (count==1) || (count==2) || (count==3)) {
                    playerOwner = 2;
                }
                else {
                    // For the fifth card playerOwner is still 2, so it is first set to the dealer
                    // and then advanced; the first hand card goes to nextPlayer(dealer), and each
                    // later card to nextPlayer of the one before.
                    if (playerOwner==2) {
                        playerOwner = playerDealer;
                    }
                    playerOwner = SpeedFormatter.nextPlayer(playerOwner);
                }

                // More than two table cards of the same value force a new shuffle
                if (playerOwner==2) {
                    counts[card.getValue()-1]++;
                    if (counts[card.getValue()-1]>2) {
                        seed++;
                        reshuffle = true;
                        // Leaves the for loop early; cards from the rejected attempt keep stale
                        // fields until the next pass deals all 40 again and rewrites them.
                        break;
                    }
                }

                card.setOwner(playerOwner);
                card.setRank(playerOwner);
                card.setPosition((byte) 0);
                card.setPlayed(true);
                card.setTaken(false);
                // turn is the trick number: 1 for the table cards and cards 5 to 10, 2 for cards
                // 11 to 16, and so on up to 6 for cards 35 to 40.
                card.setTrickNumber(turn);

                if (playerOwner==2) {
                    // Table cards get pick orders 1 to 4; Board.placeCard ignores them anyway,
                    // because their owner is 2.
                    card.setPickOrder((byte)(count + 1));
                }
                else {
                    if (playerOwner==playerDealer) {
                        ++playerCount;
                        card.setPickOrder(playerCount);
                    }
                    else {
                        ++opponentCount;
                        card.setPickOrder(opponentCount);
                    }
                }

                // selectedIndex is a byte, which widens to int and calls remove(int), so the list
                // drops the entry at that position rather than a value.
                releaseCards.remove(selectedIndex);

                // The per-side counters reset after every six hand cards, so pick orders start
                // again at 1 for each trick; placeCard drops any pick order above 3.
                if ((opponentCount+playerCount)==6) {
                    ++turn;
                    playerCount = 0;
                    opponentCount = 0;
                }

            }

        }
        while (reshuffle);

    }

    /**
     * A clock-based seed gives a fresh deal each time; dealCards stores it so a restore can repeat
     * the deal.
     */
    public final void dealCardsFromClock() {
        dealCards(System.currentTimeMillis());
    }

    /**
     * Splits the deck by current owner: owner 0 goes to playerCards and every other owner, the
     * table included, goes to opponentCards, and both lists are sorted. The tally after that runs
     * once per game. Multiplayer increments contatore_smazzate_multiplayer and the winner counter
     * of the side with the higher score. Singleplayer first calls resetDailyStatsIfNeeded so the
     * counters restart on a new day. A tie changes neither winner counter.
     */
    public void finishRound() {

        playerCards.clear();
        opponentCards.clear();

        Card[] controller = this.stateGame.getCardSlots();

        for (byte p=0; p<controller.length; p++) {

            Card card = controller[p];

            if (card.getOwner()==0) {
                playerCards.add(card);
            }
            else {
                opponentCards.add(card);
            }

        }

        Collections.sort(opponentCards, this.cardComparator);
        Collections.sort(playerCards, this.cardComparator);

        // Once the tally has run, later calls only rebuild the two sorted lists.
        if (this.stateGame.getBoolean("calc_punteggio_effettuato")) {
            return;
        }
        else {
            if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {
                this.stateGame.putInt("contatore_smazzate_multiplayer", this.stateGame.getInt("contatore_smazzate_multiplayer")+1);
            }
        }

        if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {
            if (this.stateGame.getInt("score_score_user")>this.stateGame.getInt("score_score_android")) {
                this.stateGame.putInt("winner_multiplayer_game_user", this.stateGame.getInt("winner_multiplayer_game_user")+1);
            }
            else
            if (this.stateGame.getInt("score_score_user")<this.stateGame.getInt("score_score_android")) {
                this.stateGame.putInt("winner_multiplayer_game_opponent", this.stateGame.getInt("winner_multiplayer_game_opponent")+1);
            }
        }
        else {
            this.resetDailyStatsIfNeeded();
            if (this.stateGame.getInt("score_score_user")>this.stateGame.getInt("score_score_android")) {
                this.stateGame.putInt("winner_singleplayer_game_user", this.stateGame.getInt("winner_singleplayer_game_user")+1);
            }
            else
            if (this.stateGame.getInt("score_score_user")<this.stateGame.getInt("score_score_android")) {
                this.stateGame.putInt("winner_singleplayer_game_opponent", this.stateGame.getInt("winner_singleplayer_game_opponent")+1);
            }
        }

        // Sets both flags last, so the end flag and the once-only guard always change together.
        this.stateGame.putBoolean("score_end_game", true);
        this.stateGame.putBoolean("calc_punteggio_effettuato", true);

    }

    /**
     * After a deal, each card flagged as played goes by owner: 0 to bottomBoard, 1 to topBoard,
     * and any other owner to the table pile, with its value passed to tableController. Cards not
     * flagged as played, that is captured ones, are skipped. The boards and the pile must be
     * cleared first, because this only adds.
     */
    public final void routeCardsToPiles() {

        Card[] controller = this.stateGame.getCardSlots();

        for (byte p=0; p<controller.length; p++) {

            Board board = null;
            Card card = controller[p];

            if (card.isPlayedFlag()==true) {

                switch (card.getOwner()) {

                    case 0:
                        board = this.bottomBoard;
                        break;

                    case 1:
                        board = this.topBoard;
                        break;

                    default:
                        this.tablePile.addCard(card);
                        this.tableController.updateTable(card.getValue());
                        break;

                }

                if (board!=null) {
                    board.placeCard(card);
                }

            }

        }

    }

    public TablePile getTablePile() {
        return this.tablePile;
    }

    public List getPlayerCards() {
        return this.playerCards;
    }

    public List getOpponentCards() {
        return this.opponentCards;
    }

    public GameState getStateGame() {
        return this.stateGame;
    }

    public boolean isStarting() {
        return this.starting;
    }

    public boolean isRestoring() {
        return this.restoring;
    }

    public boolean isMultiplayer() {
        return this.stateGame.getBoolean("inizio_partita_multiplayer");
    }

    /**
     * Plays one card for the side in card.rank. A repeat means the card's value equals the other
     * side's last capturing card, and then the capture is every already-captured card not owned by
     * that side. Otherwise the capture comes from tablePile.getGroup. A non-empty capture moves
     * the card and the captured cards to the player and adds the capture size plus one to a score.
     * Otherwise the card goes onto the table. Either way the move is logged and the turn passes.
     */
    public synchronized void playCard(Card card, int greediness, Board board) {

        Trick trickState = this.stateGame.getTrickState();
        trickState.setLeadCard(card);

        int roundNumber = this.stateGame.getRoundCount();

        boolean repeatedCard = false;

        // Board 0 compares against the opponent's last capture and board 1 against the user's, so
        // a repeat is always measured against the other side.
        if (board.getPlayer()==0) {
            if (this.stateGame.getLastWonCardOpponent()!=null) {
                if (this.stateGame.getLastWonCardOpponent().getValue()==card.getValue()) {
                    repeatedCard = true;
                }
            }
        }
        else {
            if (this.stateGame.getLastWonCardUser()!=null) {
                if (this.stateGame.getLastWonCardUser().getValue()==card.getValue()) {
                    repeatedCard = true;
                }
            }
        }

        if (repeatedCard) {
            Card[] controller = this.stateGame.getCardSlots();
            List cardGroup = new ArrayList();
            for (byte c = 0; c < controller.length; c++) {
                // Captured cards have played=false and table cards have played=true, so this
                // gathers the captured cards held by anyone other than the card's dealt side.
                if (!controller[c].isPlayedFlag()) {
                    if (controller[c].getOwner()!=card.getRank()) {
                        cardGroup.add(controller[c]);
                    }
                }
            }
            Collections.sort(cardGroup, this.cardComparator);
            trickState.setCapturedCards(cardGroup);
        }
        else {
            trickState.setCapturedCards(tablePile.getGroup(card));
        }

        // Selects the first captured card, or -1 when the capture is null or empty.
        if ((trickState.getCapturedCards()!=null) && (trickState.getCapturedCards().size()!=0)) {
            trickState.setSelectedIndex(0);
        }
        else {
            trickState.setSelectedIndex(-1);
        }

        trickState.setTurnOwner(card.getRank());
        trickState.setSecondCard(null);

        byte turnPlayer = card.getRank();

        // Incremented before the SavedCard is built, so logged sequence numbers start at 1; for
        // example the sixth move of a deal gets sequence 6.
        this.stateGame.putInt("progressivo_carta", this.stateGame.getInt("progressivo_carta")+1);

        if ((trickState.getCapturedCards()!=null) && (trickState.getCapturedCards().size()>0)) {
            // Remembers who captured last; collectTablePile gives the remaining table cards to
            // that side.
            this.stateGame.putInt("ultimo_gioc_presa_carte_banco", (int)card.getRank());
            this.stateGame.putInt("progressivo_prese", this.stateGame.getInt("progressivo_prese")+1);
            // A rank-0 capture adds to score_score_android, and a rank-0 repeat first zeroes
            // score_score_user and shows the opponent's last card as secondCard; rank 1 is the
            // mirror. For example, rank 1 capturing two table cards raises score_score_user by 3.
            if (card.getRank()==0) {
                if (repeatedCard) {
                    this.stateGame.putInt("score_score_user", 0);
                    trickState.setSecondCard(this.stateGame.getLastWonCardOpponent());
                    this.stateGame.setLastWonCardOpponent(null);
                }
                this.stateGame.setLastWonCardUser(card);
                this.stateGame.putInt("score_score_android", this.stateGame.getInt("score_score_android")+trickState.getCapturedCards().size()+1);
            }
            else {
                if (repeatedCard) {
                    this.stateGame.putInt("score_score_android", 0);
                    trickState.setSecondCard(this.stateGame.getLastWonCardUser());
                    this.stateGame.setLastWonCardUser(null);
                }
                this.stateGame.setLastWonCardOpponent(card);
                this.stateGame.putInt("score_score_user", this.stateGame.getInt("score_score_user")+trickState.getCapturedCards().size()+1);
            }
            card.setOwner(card.getRank());
            card.setPlayed(false);
            // progressivo_prese starts at -1 after a reset, so the first capture of a deal tags
            // its cards with position 0.
            card.setPosition(this.stateGame.getInt("progressivo_prese").byteValue());
            for (byte i=0; i<trickState.getCapturedCards().size(); i++) {
                Card capturedCard = (Card)trickState.getCapturedCards().get(i);
                this.tablePile.removeCard(capturedCard);
                capturedCard.setOwner(card.getRank());
                capturedCard.setPlayed(false);
                capturedCard.setPosition(this.stateGame.getInt("progressivo_prese").byteValue());
            }
        }
        else {
            card.setOwner((byte)2);
            card.setPlayed(true);
            this.tablePile.addCard(card);
        }

        GameManager.SavedCard savedCard = new SavedCard();
        savedCard.setSymbol(card.getValue());
        savedCard.setSeed(card.getSuit());
        savedCard.setSequenceNumber(this.stateGame.getInt("progressivo_carta").byteValue());
        // greediness is narrowed to a byte before it is stored, so values outside -128..127 wrap;
        // autoPlayTurn passes -1, which is kept as -1.
        savedCard.setMultiplePick((byte)greediness);

        List storedCards = null;

        // Player 0 cards are recorded only once; other non-1 owners are not recorded
        if (card.getRank()!=1) {
            if (card.getRank()==0) {
                // A rank-0 card is skipped if topCards already holds an entry with the same suit
                // and value.
                boolean found = false;
                for (byte i=0; i<this.stateGame.getTopCards().size(); i++) {
                    SavedCard topSavedCard = (SavedCard)this.stateGame.getTopCards().get(i);
                    if (topSavedCard!=null) {
                        if ((topSavedCard.getSeed()==savedCard.getSeed()) && (topSavedCard.getSymbol()==savedCard.getSymbol())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    storedCards = this.stateGame.getTopCards();
                }
            }
        }
        else {
            storedCards = this.stateGame.getTableCards();
        }

        if (storedCards!=null) {
            storedCards.add(savedCard);
        }

        // Clears the card's slot using its trick number and pick order, whatever its owner is now.
        board.removeCard(card);
        this.tableController.updateTable(card.getValue());

        // The next turn is derived from the player's rank, not from the board that was passed in.
        this.stateGame.putInt("giocatore_di_turno", (int)SpeedFormatter.nextPlayer(card.getRank()));

    }

    /**
     * Resets the trick and sets the turn owner before the lookup, then searches topBoard (player
     * 1) for the card. If nothing matches, the move is skipped and the reset trick stays as it is.
     */
    public synchronized void playBottomCard(byte seed, byte symbol, int greediness) {
        Trick trickState = this.stateGame.getTrickState();
        trickState.reset();
        trickState.setTurnOwner(this.stateGame.getInt("giocatore_di_turno").byteValue());
        Card card = this.topBoard.findCard(seed, symbol);
        if (card!=null) {
            this.playCard(card, greediness, topBoard);
        }

    }

    /**
     * Searches bottomBoard (player 0), and resets the trick only when the card is found. When it
     * is missing during a restore, the game is cancelled through GoogleGameManager.
     */
    public synchronized void playTopCard(byte seed, byte symbol, int greediness) {
        Card card = this.bottomBoard.findCard(seed, symbol);
        if (card!=null) {
            Trick trickState = this.stateGame.getTrickState();
            trickState.reset();
            trickState.setTurnOwner(this.stateGame.getInt("giocatore_di_turno").byteValue());
            this.playCard(card, greediness, bottomBoard);
        }
        else {
            if (this.isRestoring()) {
                GoogleGameManager.getInstance().cancelGame(false);
            }
        }
    }

    /**
     * Final sweep: every card left on the table goes to the side stored in
     * ultimo_gioc_presa_carte_banco and is counted toward that side's score key. For example,
     * three cards left with last capturer 1 raise score_score_user by 3. The trick then shows
     * these cards with no lead card.
     */
    public final void collectTablePile() {

        Trick trickState = this.stateGame.getTrickState();
        trickState.reset();
        trickState.setTurnOwner((byte)2);

        this.stateGame.putInt("progressivo_prese", this.stateGame.getInt("progressivo_prese")+1);

        byte pileSize = this.tablePile.cardCount();
        List matches = new ArrayList((pileSize==0)?1:pileSize);
        byte turnPlayer = this.stateGame.getInt("ultimo_gioc_presa_carte_banco").byteValue();

        for (byte i=0; i<this.tablePile.cardCount(); i++) {
            Card card = this.tablePile.getCard(i);
            card.setOwner(turnPlayer);
            card.setPlayed(false);
            card.setPosition(this.stateGame.getInt("progressivo_prese").byteValue());
            matches.add(card);
        }

        String key = (turnPlayer == 0) ? "score_score_android" : "score_score_user";
        this.stateGame.putInt(key, this.stateGame.getInt(key)+matches.size());
        // Empties the pile's card list directly, after the loop has read every card through
        // cardCount and getCard.
        this.tablePile.getCards().clear();

        Trick trick = this.stateGame.getTrickState();
        trick.setLeadCard(null);
        trick.setCapturedCards(matches);
        trick.setSelectedIndex(0);
        trick.setTurnOwner((byte)2);

    }

    /**
     * Returns true when it made a move. At progressivo_carta 36, all 36 hand cards (40 minus the
     * four table cards) have been played, so it sweeps the table. With skip set it makes no other
     * move, which lets restoreGame replay saved cards. Otherwise only player 0 moves here, and
     * only when no restore is running.
     */
    public boolean autoPlayTurn(boolean skip) {

        Trick trickState = this.stateGame.getTrickState();
        trickState.reset();

        byte turnPlayer = this.stateGame.getInt("giocatore_di_turno").byteValue();
        trickState.setTurnOwner(turnPlayer);

        Board controller = (turnPlayer!=(byte)0)?this.topBoard:this.bottomBoard;

        // The sweep comes before the skip check, so replays and live play both end the deal the
        // same way.
        if (this.stateGame.getInt("progressivo_carta")==36) {
            this.collectTablePile();
            return true;
        }

        if (skip) {
            return false;
        }

        // Player 1's moves never come from here; they arrive through playBottomCard.
        if (controller.getPlayer()==(byte)1) {
            return(false);
        }

        if (skip) {
            if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {
                return false;
            }
        }
        else {
            if (this.isRestoring()) {
                return false;
            }
        }

        // The card comes from the settings object, and greediness -1 is what gets logged as
        // multiplePick for these automatic moves.
        Card card = settings.chooseCard(controller);
        this.playCard(card, -1, controller);
        return true;

    }

    /**
     * Starts a singleplayer game: it clears the multiplayer flag and the result flags, clears the
     * opponent name, and deals with a random dealer through resetGame(true, false).
     */
    public void startNewGame(String opponentName) {

        this.stateGame.resetState();
        this.stateGame.putBoolean("score_end_game", false);
        this.stateGame.putBoolean("inizio_partita_multiplayer", false);
        this.stateGame.putBoolean("calc_punteggio_effettuato", false);
        this.stateGame.putBoolean("update_data_statistics_leaderboard_end_game", false);
        GoogleGameManager.getInstance().setOpponentName("");
        this.resetGame(true, false);

    }

    /**
     * Starts a multiplayer game by zeroing the rematch count and the per-match counters, then
     * dealing through resetMultiplayerGame(true, false), which makes the starting side's dealer 1
     * and the other side's 0.
     */
    public void startMultiplayerGame(String opponentName) {

        this.stateGame.resetState();
        this.stateGame.putBoolean("inizio_partita_multiplayer", true);

        this.stateGame.putBoolean("calc_punteggio_effettuato", false);
        this.stateGame.putInt("contatore_smazzate_multiplayer", 0);
        this.stateGame.putInt("winner_multiplayer_game_user", 0);
        this.stateGame.putInt("winner_multiplayer_game_opponent", 0);
        this.stateGame.putBoolean("score_end_game", false);
        this.stateGame.putInt("tent_invio_sms_avv_multiplayer", 100);
        this.stateGame.putInt("num_rivincite_in_multi_fatte_stesso_avversario", 0);
        this.setRematchMultiplayer(false);

        this.stateGame.putBoolean("update_data_statistics_leaderboard_end_game", false);

        // Only the starting side creates the base seed here; on the other side
        // seed_carte_multiplayer must already hold a decimal long, for example through
        // setSeedMultiplayer, or parsing it during the deal throws.
        if (this.isStarting()) {
            this.stateGame.putString("seed_carte_multiplayer", Long.toString(System.currentTimeMillis()));
            GoogleGameManager.getInstance().onStatisticsLoaded(DataEncoder.getInstance().encode(new String[]{"d","a"}, null));
        }

        this.resetMultiplayerGame(true, false);

    }

    public boolean starting = false;

    /**
     * Prepares a singleplayer deal. On a restore the stored dealer is kept. A new game picks 0 or
     * 1 at random, and otherwise the role passes to nextPlayer of the last dealer. The boards, the
     * pile and the replay lists are cleared before dealing because routeCardsToPiles only adds to
     * them. A restore deals again from seed_carte, which must hold a decimal long.
     */
    public void resetGame(boolean nuovaPartita, boolean ripristino) {

            this.stateGame.putBoolean("inizio_partita_multiplayer", false);
            TableController.getInstance().reset();
            this.stateGame.getTrickState().reset();

            // -1 makes the first capture of the deal get position 0.
            this.stateGame.putInt("progressivo_prese", -1);
            this.stateGame.putInt("progressivo_carta", 0);

            // During a restore the once-only tally flag keeps its loaded value, so a finished deal
            // is not counted twice.
            if (!ripristino){
                    this.stateGame.putBoolean("calc_punteggio_effettuato", false);
            }

            this.stateGame.putInt("score_score_user", 0);
            this.stateGame.putInt("score_score_android", 0);

            this.stateGame.setLastWonCardUser(null);
            this.stateGame.setLastWonCardOpponent(null);

            int giocatoreMazziere = 0;

            if (ripristino) {
                    giocatoreMazziere = this.stateGame.getInt("giocatore_mazziere");
            }
            else {
                    if (nuovaPartita) {
                            giocatoreMazziere = new Random().nextInt(2);
                    }
                    else {
                            giocatoreMazziere = SpeedFormatter.nextPlayer(this.stateGame.getInt("giocatore_mazziere").byteValue());
                    }
            }

            this.stateGame.putInt("giocatore_mazziere", giocatoreMazziere);

            // The first player to move is the one after the dealer.
            byte giocatoreDiTurno = SpeedFormatter.nextPlayer((byte)giocatoreMazziere);

            this.stateGame.putInt("giocatore_di_turno", (int)giocatoreDiTurno);

            // Starting the last capturer at the dealer gives collectTablePile a recipient even if
            // nobody captures during the deal.
            this.stateGame.putInt("ultimo_gioc_presa_carte_banco", giocatoreMazziere);

            this.stateGame.getTableCards().clear();
            this.stateGame.getTopCards().clear();

            bottomBoard.clearSlots();
            topBoard.clearSlots();

            tablePile.clear();
            tableController.reset();

            if (ripristino) {
                    // seed_carte is the value dealCards stored for the singleplayer deal being
                    // restored.
                    this.dealCards(Long.parseLong(this.stateGame.getString("seed_carte")));
            }
            else {
                    this.dealCardsFromClock();
            }

            this.routeCardsToPiles();

    }

    /**
     * Prepares a multiplayer deal in the same steps as resetGame. A rematch that is not a restore
     * first resets the state and increments the rematch count, which moves the seed by 5000. The
     * multiplayer flag is set before dealCards runs, so the seed is stored under the multiplayer
     * restore key.
     */
    public void resetMultiplayerGame(boolean nuovaPartita, boolean ripristino) {

        if (!ripristino && !nuovaPartita) {
            if (this.isRematch()) { /* RIVINCITA multiplayer */
                this.stateGame.resetState();
                this.stateGame.putInt("num_rivincite_in_multi_fatte_stesso_avversario", this.stateGame.getInt("num_rivincite_in_multi_fatte_stesso_avversario")+1);
                this.setRematchMultiplayer(false);
                this.stateGame.putBoolean("update_data_statistics_leaderboard_end_game", false);
                this.stateGame.putBoolean("score_end_game", false);
            }
        }

        this.stateGame.putBoolean("inizio_partita_multiplayer", true);

        if (!ripristino) {
            this.stateGame.putBoolean("calc_punteggio_effettuato", false);
        }

        TableController.getInstance().reset();
        this.stateGame.getTrickState().reset();

        this.stateGame.putInt("score_score_user", 0);
        this.stateGame.putInt("score_score_android", 0);

        this.stateGame.setLastWonCardUser(null);
        this.stateGame.setLastWonCardOpponent(null);

        this.stateGame.putInt("progressivo_prese", -1);
        this.stateGame.putInt("progressivo_carta", 0);

        int giocatoreMazziere = 0;

        if (ripristino) {
            giocatoreMazziere = this.stateGame.getInt("giocatore_mazziere");
        }
        else {
            if (nuovaPartita) {
                // For a new match the starting side takes dealer 1 and the other side takes 0.
                giocatoreMazziere = this.isStarting() ? 1 : 0;
            }
            else {
                giocatoreMazziere = SpeedFormatter.nextPlayer(this.stateGame.getInt("giocatore_mazziere").byteValue());
            }
        }

        this.stateGame.putInt("giocatore_mazziere", giocatoreMazziere);

        byte giocatoreDiTurno = SpeedFormatter.nextPlayer((byte)giocatoreMazziere);

        this.stateGame.putInt("giocatore_di_turno", (int)giocatoreDiTurno);

        this.stateGame.putInt("ultimo_gioc_presa_carte_banco", giocatoreMazziere);

        this.stateGame.getTableCards().clear();
        this.stateGame.getTopCards().clear();

        this.bottomBoard.clearSlots();
        this.topBoard.clearSlots();

        tablePile.clear();
        tableController.reset();

        // The non-restore seed is seed_carte_multiplayer + rematches * 5000 + both scores, and the
        // scores were just set to 0. Example: base 1000000 with 2 rematches deals from 1010000, or
        // a later seed if that shuffle is rejected. The stored strings must hold decimal longs or
        // Long.parseLong throws NumberFormatException.
        this.dealCards((ripristino) ? Long.parseLong(this.stateGame.getString("seed_carte_multiplayer_ripristino")) : (Long.parseLong(this.stateGame.getString("seed_carte_multiplayer"))+(this.stateGame.getInt("num_rivincite_in_multi_fatte_stesso_avversario")*5000)+this.stateGame.getInt("score_score_user")+this.stateGame.getInt("score_score_android")));

        this.routeCardsToPiles();

    }

    /**
     * Zeroes the singleplayer winner counters and stores today's date when the stored reference
     * date is unset (all zero) or differs from today, and returns true; otherwise returns false.
     * Months use Calendar's 0-based value both when stored and when compared. The lenient
     * Calendar.set normalizes the stored date first, so an out-of-range day such as 31 in a 30-day
     * month rolls over and no longer matches.
     */
    public boolean resetDailyStatsIfNeeded() {

        Calendar calendarToday;
        Calendar calendarData;

        int dateData;
        int monthData;
        int yearData;

        int todayDate;
        int todayMonth;
        int todayYear;

        dateData = this.stateGame.getInt("singleplayer_today_day_of_month_reference");
        monthData = this.stateGame.getInt("singleplayer_today_month_reference");
        yearData = this.stateGame.getInt("singleplayer_today_year_reference");

        DebugLog.log("StateGameManager resetTodayDataSinglePlayer dateData: " + dateData);
        DebugLog.log("StateGameManager resetTodayDataSinglePlayer monthData: " + monthData);
        DebugLog.log("StateGameManager resetTodayDataSinglePlayer yearData: " + yearData);

        calendarToday = Calendar.getInstance();
        calendarData = Calendar.getInstance();
        calendarData.set(yearData, monthData, dateData);

        todayDate = calendarToday.get(Calendar.DAY_OF_MONTH);
        todayMonth = calendarToday.get(Calendar.MONTH);
        todayYear = calendarToday.get(Calendar.YEAR);

        DebugLog.log("StateGameManager resetTodayDataSinglePlayer todayDate: " + todayDate);
        DebugLog.log("StateGameManager resetTodayDataSinglePlayer todayMonth: " + todayMonth);
        DebugLog.log("StateGameManager resetTodayDataSinglePlayer todayYear: " + todayYear);

        if ((!(dateData==0) || !(monthData==0) || !(yearData==0)) /* Se le date non sono tutte e tre uguali a 0, cio se sono state solo una volta impostate e quindi non sono quelle di default */
            && (todayDate==calendarData.get(Calendar.DAY_OF_MONTH))
            && (todayMonth==calendarData.get(Calendar.MONTH))
            && (todayYear==calendarData.get(Calendar.YEAR))
        ) {
            return false;
        }

            this.stateGame.putInt("winner_singleplayer_game_opponent", 0);
            this.stateGame.putInt("winner_singleplayer_game_user", 0);

            this.stateGame.putInt("singleplayer_today_day_of_month_reference", calendarToday.get(Calendar.DAY_OF_MONTH));
            this.stateGame.putInt("singleplayer_today_month_reference", calendarToday.get(Calendar.MONTH));
            this.stateGame.putInt("singleplayer_today_year_reference", calendarToday.get(Calendar.YEAR));

            return true;

    }

    public boolean isRematch() {
        return this.stateGame.getBoolean("rivincita_partita_multiplayer");
    }

    /**
     * Rebuilds a game from loaded state. It reads progressivo_carta and copies both replay lists
     * first, because the reset methods zero the counter and clear the lists. After re-dealing from
     * the stored seed, it replays progressivo_carta steps: autoPlayTurn(true) makes the final
     * sweep, and otherwise the side whose turn it is plays its saved card. Running out of saved
     * cards or meeting an unknown turn value, or any exception, resets the state.
     */
    public void restoreGame() {

        boolean end = false;

        try {

            DebugLog.log("StateGameManager ripristinoPartita stateGame.isPartitaFinita(): " + this.stateGame.isGameEnded());

            int progressivoCarte = this.stateGame.getInt("progressivo_carta");

            DebugLog.log("StateGameManager ripristinoPartita progressivoCarte: " + progressivoCarte);

            // Returns early only when the game is marked as ended and the counter is negative; any
            // other state is replayed.
            if (this.stateGame.isGameEnded() && progressivoCarte<0) {
                return;
            }

            List cardGameBottomPlayerList = new ArrayList();
            SavedCard savedCard;
            SavedCard cardGameTopPlayer;
            List cardGameTopPlayerList;
            boolean remoteTurn = false;

            for (byte r=0; r<this.stateGame.getTableCards().size(); r++) {
                savedCard = (SavedCard)this.stateGame.getTableCards().get(r);
                // The toString/parse round trip gives independent copies that survive the clear
                // calls in the reset methods.
                cardGameBottomPlayerList.add(SavedCard.parse(savedCard.toString()));
            }

            DebugLog.log("StateGameManager ripristinoPartita cardGameBottomPlayerList size: " + cardGameBottomPlayerList.size());

            cardGameTopPlayerList = new ArrayList();

            for (byte z=0; z<this.stateGame.getTopCards().size(); z++) {
                cardGameTopPlayer = (SavedCard)this.stateGame.getTopCards().get(z);
                cardGameTopPlayerList.add(SavedCard.parse(cardGameTopPlayer.toString()));
            }

            DebugLog.log("StateGameManager ripristinoPartita cardGameTopPlayerList size: " + cardGameTopPlayerList.size());

            if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {
                remoteTurn = GoogleGameManager.getInstance().isMatchStarted();
                this.resetMultiplayerGame(false, true);
            }
            else {
                this.resetGame(false, true);
                // remoteTurn is only read in the multiplayer branch after the replay.
                remoteTurn = true;
            }

            DebugLog.log("StateGameManager ripristinoPartita giocatore di turno: " + SpeedFormatter.playerName(this.stateGame.getInt("giocatore_di_turno").byteValue()));
            DebugLog.log("StateGameManager ripristinoPartita seed multiplayer: " + this.stateGame.getString("seed_carte_multiplayer"));

            // Loops as many times as moves were recorded; autoPlayTurn returning true for the
            // sweep also uses up one step.
            for (int a=0; a<progressivoCarte; a++) {

                DebugLog.log("StateGameManager ripristinoPartita index: " + a);
                DebugLog.log("StateGameManager ripristinoPartita progressivo carta: " + this.stateGame.getInt("progressivo_carta"));

                if (!this.autoPlayTurn(true)) {

                    if (this.stateGame.getInt("giocatore_di_turno")==0) {
                        // a/2 maps steps 0, 1, 2, 3 to list entries 0, 0, 1, 1, so each side's
                        // list advances every second step.
                        if (cardGameTopPlayerList.size()>(a/2)) {
                            cardGameTopPlayer = (SavedCard)cardGameTopPlayerList.get(a/2);
                            DebugLog.log("StateGameManager ripristinoPartita cardGameTopPlayer seed: " + SpeedFormatter.formatSeed(cardGameTopPlayer.getSeed()) + " symbol: " + cardGameTopPlayer.getSymbol());
                            this.playTopCard(cardGameTopPlayer.getSeed(), cardGameTopPlayer.getSymbol(), cardGameTopPlayer.getMultiplePick());
                        }
                        else {
                            end = true;
                        }
                    }
                    else
                    if (this.stateGame.getInt("giocatore_di_turno")==1) {
                        if (cardGameBottomPlayerList.size()>(a/2)) {
                            savedCard = (SavedCard)cardGameBottomPlayerList.get(a/2);
                            DebugLog.log("StateGameManager ripristinoPartita cardGameBottomPlayer seed: " + SpeedFormatter.formatSeed(savedCard.getSeed()) + " symbol: " + savedCard.getSymbol() + " presaMultipla: " + savedCard.getMultiplePick());
                            this.playBottomCard(savedCard.getSeed(), savedCard.getSymbol(), savedCard.getMultiplePick());
                        }
                        else {
                            end = true;
                        }
                    }
                    else {
                        end = true;
                    }

                }

                if (end) {
                    DebugLog.log("StateGameManager ripristinoPartita resetGame");
                    this.stateGame.resetState();
                    return;
                }

            }

            // If the replay ended at card 36, the table sweep still has to run.
            if (this.stateGame.getInt("progressivo_carta")==36) {
                this.autoPlayTurn(true);
            }
            else {
                if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {
                    if (!this.stateGame.isGameEnded()) {
                        if (this.stateGame.getInt("giocatore_di_turno")==0) {
                            GoogleGameManager.getInstance().processPendingLivello();
                        }
                        GoogleGameManager.getInstance().setMatchStarted(remoteTurn);
                    }
                }
            }

        }
        catch (Exception ex) {
            Log.d("RubaMazzetto", "Exception StateGameManager ripristinoPartita");
            this.stateGame.resetState();
        }

    }

    /**
     * Null strings become empty, which the loaders skip, and the loaders run in a fixed order: top
     * cards, table cards, strings, booleans, integers. An exception the loaders do not catch, such
     * as a ClassCastException, is logged here, and restoreGame still runs with whatever loaded
     * before it.
     */
    public void restoreStateStrings(String topCards, String tableCards, String stringValues, String booleanValues, String integerValues) {

        if (stateGame==null) {
            return;
        }

        try {
            stateGame.loadTopCards(topCards==null?"":topCards);
            stateGame.loadTableCards(tableCards==null?"":tableCards);
            stateGame.loadStringValues(stringValues==null?"":stringValues);
            stateGame.loadBooleanValues(booleanValues==null?"":booleanValues);
            stateGame.loadIntegerValues(integerValues==null?"":integerValues);
        }
        catch (Exception ex) {
            Log.e("RubaMazzetto", "Errore StateGameManager ripristinoStatoDiGioco: " + ex.getMessage());
        }

        this.restoreGame();

    }

    public void setStarting(boolean starting) {
        this.starting = starting;
    }

    /**
     * Turning the restore on also resets the game state and clears the starting flag.
     */
    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
        if (this.restoring) {
            stateGame.resetState();
            this.setStarting(false);
        }
    }

    /**
     * Lazily creates the shared manager; the first call runs the constructor, which deals nothing
     * but resets the state and the table controller.
     */
    public static synchronized GameManager getInstance() {
        if (GameManager.instance==null) {
            GameManager.instance = new GameManager();
        }
        return(GameManager.instance);
    }

    /**
     * Field initializers run in order before the constructor body, so stateGame already holds the
     * GameState singleton when the constructor uses it.
     */
    public GameState stateGame = GameState.getInstance();
    public GameManager.Board bottomBoard = null;
    public GameManager.Board topBoard = null;
    public GameManager.TablePile tablePile = null;
    public TableController tableController = null;
    public Settings settings = null;
    public RuleSet ruleSet = new RuleSet();
    public AnimationHelper animationHelper = new AnimationHelper();
    public CardComparator cardComparator = new CardComparator();

    /**
     * Filled and sorted by finishRound from the deck's current owners.
     */
    public List opponentCards = new ArrayList(40);
    public List playerCards = new ArrayList(40);

    public List cachedCardsA = new ArrayList(10);
    public List cachedCardsB = new ArrayList(10);

    public List snapshotCardsA = new ArrayList(4);
    public List snapshotCardsB = new ArrayList(4);

    public List historyCardsA = new ArrayList(20);
    public List historyCardsB = new ArrayList(20);

    public boolean restoring = false;
    }

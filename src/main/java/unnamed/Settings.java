/*
 * Picks the card Android plays from a board's first non-empty hand row. It reads the top of the
 * user's pile from the game state, the capture sizes from the table pile, and the seen-value
 * counts kept by TableController, so all of these must reflect the current turn before the call.
 */
package unnamed;

/**
 * Android's play: from its current hand row it steals the user's pile when it can, else makes the
 * biggest capture, else discards the card whose value has shown up most often.
 */
public class Settings {

    public static Settings instance;

    public static synchronized Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    public GameManager.Card chooseCard(GameManager.Board board) {
        GameManager.Card[] row = null;
        // Earlier rows are emptied before later ones are dealt, so the first row holding a card is
        // the current hand.
        for (byte trick = 1; trick <= 6 && row == null; trick++) {
            for (GameManager.Card card : board.getRow(trick)) {
                if (card != null)
                    row = board.getRow(trick);
            }
        }
        // Returns null when every hand row is empty.
        if (row == null)
            return null;

        GameManager.GameState state = GameManager.getInstance().getStateGame();
        // The same check as playCard: a card equal to the top of the user's pile takes the pile.
        GameManager.Card userTopCard = state.getLastWonCardOpponent();
        // The user's pile is counted as the cards with owner 1 that are not flagged played; a
        // steal needs at least one such card.
        int userPile = 0;
        for (GameManager.Card card : state.getCardSlots()) {
            if (!card.isPlayedFlag() && card.getOwner() == 1)
                userPile++;
        }

        GameManager.Card best = null;
        int bestCapture = 0;
        GameManager.Card discard = null;
        int[] seen = TableController.getInstance().seenValues;
        for (GameManager.Card card : row) {
            if (card == null)
                continue;
            boolean steals = userTopCard != null && userTopCard.getValue() == card.getValue();
            // The first stealing card in row order is returned at once, ahead of any capture.
            if (steals && userPile > 0)
                return card;
            // A card that matches the pile's top takes the pile, never the table; a steal clears the
            // robbed side's top card, so a pile emptied by a steal matches no card.
            int capture = steals ? 0 : GameManager.getInstance().getTablePile().getGroup(card).size();
            // The comparison is strictly greater, so a tie keeps the earlier card and a card that
            // takes nothing is never chosen as best.
            if (capture > bestCapture) {
                best = card;
                bestCapture = capture;
            }
            // Values run from 1 to 10 and index seen at value - 1, and a tie keeps the earlier
            // card. For example, if no card takes anything and 5 has been seen twice, the 5 is
            // discarded.
            if (discard == null || seen[card.getValue() - 1] > seen[discard.getValue() - 1])
                discard = card;
        }
        return best != null ? best : discard;
    }
}

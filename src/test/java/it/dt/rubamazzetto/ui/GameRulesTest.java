/*
 * Each test builds a position by hand. setUp returns every card to the deck, then the helpers put
 * chosen cards on the table, in a hand or in a pile; one play is made, and the resulting table,
 * captured cards, owners, scores and turn are checked. Owner 0 is Android, owner 1 is the user,
 * and owner 2 is the deck or table; a card not flagged played sits in a pile.
 */
package it.dt.rubamazzetto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameManager;
import unnamed.TableController;

/**
 * The rules the game rests on, through GameManager: captures, pile steals, the final sweep and
 * Android's choice.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    GameManager game;
    GameManager.GameState state;

    @Before
    public void setUp() {
        TestSupport.resetProcess();
        game = GameManager.getInstance();
        state = game.getStateGame();
        game.resetGame(true, false);
        // Every card back in the deck: in no hand, pile or table.
        game.getTablePile().clear();
        game.bottomBoard.clearSlots();
        game.topBoard.clearSlots();
        TableController.getInstance().reset();
        for (GameManager.Card card : state.getCardSlots()) {
            card.setOwner((byte) 2);
            card.setPlayed(true);
        }
        // Turn 1 is the user's, so the tests play as the user unless they change it.
        state.putInt("giocatore_di_turno", 1);
    }

    /**
     * Looks up a card by suit letter and value; a pair that does not exist throws and fails the
     * test.
     */
    GameManager.Card card(char suit, int value) {
        for (GameManager.Card card : state.getCardSlots()) {
            if (card.getSuit() == suit && card.getValue() == value)
                return card;
        }
        throw new IllegalArgumentException();
    }

    void table(GameManager.Card... cards) {
        for (GameManager.Card card : cards)
            game.getTablePile().addCard(card);
    }

    /**
     * Player 0's cards go on bottomBoard and the others on topBoard, all as trick 1 with pick
     * order counting from 1, so they form the first hand row that Settings.chooseCard finds.
     */
    void hand(int player, GameManager.Card... cards) {
        for (int i = 0; i < cards.length; i++) {
            cards[i].setOwner((byte) player);
            cards[i].setRank((byte) player);
            cards[i].setTrickNumber((byte) 1);
            cards[i].setPickOrder((byte) (i + 1));
            (player == 0 ? game.bottomBoard : game.topBoard).placeCard(cards[i]);
        }
    }

    /**
     * The score is set to the pile's size, so the assertions below read scores as card counts.
     */
    void pile(int player, GameManager.Card... cards) {
        for (GameManager.Card card : cards) {
            card.setOwner((byte) player);
            card.setPlayed(false);
        }
        state.putInt(player == 0 ? "score_score_android" : "score_score_user", cards.length);
    }

    @Test
    public void aCardTakesAnEqualTableCardBeforeAnySum() {
        table(card('s', 5), card('c', 2), card('d', 3));
        hand(1, card('c', 5));
        game.playBottomCard((byte) 'c', (byte) 5, -1);
        // The table's 5 is taken alone, even though 2 + 3 also make 5. The score of 2 counts it
        // plus the played card, which goes into the user's pile.
        assertEquals(Arrays.asList(card('s', 5)), state.getTrickState().getCapturedCards());
        assertEquals(Arrays.asList(card('c', 2), card('d', 3)), game.getTablePile().getCards());
        assertEquals(2, (int) state.getInt("score_score_user"));
        assertEquals(1, card('s', 5).getOwner());
        assertFalse(card('c', 5).isPlayedFlag());
        // The user is recorded as the last to take from the table, and the turn passes to Android.
        assertEquals(1, (int) state.getInt("ultimo_gioc_presa_carte_banco"));
        assertEquals(0, (int) state.getInt("giocatore_di_turno"));
    }

    @Test
    public void withoutAnEqualCardTheLargestSetAddingUpToItIsTaken() {
        // Both 1 + 5 and 1 + 2 + 3 make 6; the three-card set wins, and the score is the 3 cards
        // taken plus the played card.
        table(card('d', 1), card('c', 2), card('s', 3), card('b', 5));
        hand(1, card('c', 6));
        game.playBottomCard((byte) 'c', (byte) 6, -1);
        assertEquals(Arrays.asList(card('d', 1), card('c', 2), card('s', 3)), state.getTrickState().getCapturedCards());
        assertEquals(Arrays.asList(card('b', 5)), game.getTablePile().getCards());
        assertEquals(4, (int) state.getInt("score_score_user"));
    }

    @Test
    public void aCardThatTakesNothingJoinsTheTable() {
        table(card('d', 9));
        hand(0, card('c', 4));
        state.putInt("giocatore_di_turno", 0);
        game.playTopCard((byte) 'c', (byte) 4, -1);
        assertTrue(state.getTrickState().getCapturedCards().isEmpty());
        assertEquals(Arrays.asList(card('d', 9), card('c', 4)), game.getTablePile().getCards());
        // The played card goes back to owner 2 and is appended after the cards already on the
        // table.
        assertEquals(2, card('c', 4).getOwner());
        assertEquals(0, (int) state.getInt("score_score_android"));
    }

    @Test
    public void aCardEqualToTheTopOfTheOtherPileStealsTheWholePile() {
        pile(0, card('b', 2), card('c', 3), card('d', 7));
        // Records the 7 as the top card of Android's pile.
        state.setLastWonCardUser(card('d', 7));
        // The steal comes before the equal table card.
        table(card('s', 7));
        hand(1, card('c', 7));
        game.playBottomCard((byte) 'c', (byte) 7, -1);
        // All three pile cards move to the user, with the robbed top card as the trick's second
        // card. Android's score drops to 0, and the user's is 3 plus the played card.
        assertEquals(Arrays.asList(card('b', 2), card('c', 3), card('d', 7)), state.getTrickState().getCapturedCards());
        assertSame(card('d', 7), state.getTrickState().getSecondCard());
        assertEquals(0, (int) state.getInt("score_score_android"));
        assertEquals(4, (int) state.getInt("score_score_user"));
        assertEquals(1, card('b', 2).getOwner());
        assertEquals(Arrays.asList(card('s', 7)), game.getTablePile().getCards());
    }

    @Test
    public void afterAStealACardOfTheRobbedPilesOldTopValueCapturesFromTheTable() {
        pile(0, card('b', 2), card('d', 7));
        state.setLastWonCardUser(card('d', 7));
        table(card('d', 2), card('c', 5));
        hand(1, card('c', 7), card('s', 7));
        game.playBottomCard((byte) 'c', (byte) 7, -1);
        assertEquals(3, (int) state.getInt("score_score_user"));

        // The first play passed the turn to Android, so the turn is handed back for the second 7.
        state.putInt("giocatore_di_turno", 1);
        game.playBottomCard((byte) 's', (byte) 7, -1);
        // The robbed top card no longer counts, so the second 7 takes 2 + 5 from the table, and
        // the score becomes 3 + 2 + 1 = 6.
        assertEquals(Arrays.asList(card('d', 2), card('c', 5)), state.getTrickState().getCapturedCards());
        assertTrue(game.getTablePile().getCards().isEmpty());
        assertEquals(6, (int) state.getInt("score_score_user"));
        assertEquals(0, (int) state.getInt("score_score_android"));
    }

    @Test
    public void atCard36TheLastCapturerSweepsTheTable() {
        table(card('d', 4), card('c', 5));
        // At card 36, with Android as the last to capture, autoPlayTurn gives Android the cards
        // left on the table.
        state.putInt("progressivo_carta", 36);
        state.putInt("ultimo_gioc_presa_carte_banco", 0);
        assertTrue(game.autoPlayTurn(false));
        assertEquals(0, game.getTablePile().cardCount());
        assertEquals(0, card('d', 4).getOwner());
        assertFalse(card('c', 5).isPlayedFlag());
        // The table empties into Android's pile, and its score counts those two cards.
        assertEquals(2, (int) state.getInt("score_score_android"));
    }

    @Test
    public void androidStealsFirstThenTakesTheMostThenDiscardsTheCardSeenMost() {
        state.putInt("giocatore_di_turno", 0);
        table(card('b', 2), card('b', 4), card('s', 3), card('d', 1));
        hand(0, card('c', 4), card('d', 5), card('s', 6));
        // With nothing to steal, the 4 takes the equal 4 (one card), the 5 takes two cards (4 + 1
        // or 3 + 2), and the 6 takes three (1 + 2 + 3), so the 6 is chosen.
        assertSame(card('s', 6), unnamed.Settings.getInstance().chooseCard(game.bottomBoard));

        state.setLastWonCardOpponent(card('c', 5));
        // The user's pile now holds two cards topped by a 5, so the 5 steals it, ahead of the 6's
        // three-card capture.
        pile(1, card('c', 5), card('b', 8));
        assertSame(card('d', 5), unnamed.Settings.getInstance().chooseCard(game.bottomBoard));

        state.setLastWonCardOpponent(null);
        game.getTablePile().clear();
        table(card('d', 10));
        TableController.getInstance().updateTable((byte) 5);
        TableController.getInstance().updateTable((byte) 5);
        // No card can take the lone 10, so Android discards the value seen most: the 5, after two
        // updates.
        assertSame(card('d', 5), unnamed.Settings.getInstance().chooseCard(game.bottomBoard));
    }
}

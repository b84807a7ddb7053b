/*
 * Drives a two-player match from the multiplayer menu, with the test itself playing the opponent.
 * setUp starts a fresh process, stores an account, opens the multiplayer menu and checks the first
 * message the app put in the room. received() decodes everything the room holds, and send() feeds
 * an opponent message into GoogleGameManager. playRound alternates between answering the app's
 * "c=" messages and taking the user's turn, and it keeps its place in the room through the read
 * field. One test plays the starter, which deals and sends the seed; the other plays the joiner,
 * which must rebuild the same deal from a received seed.
 */
package it.dt.rubamazzetto.ui;

import static it.dt.rubamazzetto.ui.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.games.RealTimeMultiplayerClient;

import it.dt.rubamazzetto.ui.fragment.BoardGameFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameManager;
import unnamed.GoogleGameManager;

/**
 * A match against a scripted opponent: it reads what the stand-in room got and answers through
 * GoogleGameManager.onRealMessageReceived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MultiplayerTest {

    /**
     * Set in setUp and shared by every helper, so the tests must not replace the activity.
     */
    MainActivity activity;
    /**
     * Captured right after the multiplayer button is tapped, so received() always reads the room
     * this activity joined.
     */
    String room;
    /**
     * Index of the next room message playRound has not yet looked at. It is kept across loop steps
     * and across calls, so each "c=" is answered exactly once.
     */
    int read = 0;

    @Before
    public void setUp() {
        resetProcess();
        fastGame();
        GooglePlayGamesTest.storeAccount();
        activity = launch().get();
        tap(activity.findViewById(R.id.multiplayerMenuButton));
        // Gives the room time to be created and the first message to be sent before roomId is
        // read.
        run(300);
        room = activity.roomId;
        assertEquals("g=Mario|f=p1", received().get(0));
    }

    List<String> received() {
        List<String> messages = new ArrayList<>();
        // Each entry is the raw payload the app sent. It is decoded with the platform charset, the
        // same one send() uses to encode.
        for (byte[] message : RealTimeMultiplayerClient.ROOMS.get(room))
            messages.add(new String(message));
        return messages;
    }

    static void send(String message) {
        // The message arrives as if the opponent had sent it. The short idle lets the handlers it
        // posts run before the caller checks anything.
        GoogleGameManager.getInstance().onRealMessageReceived(message.getBytes());
        idle(50);
    }

    /**
     * Plays the round to the summary: the user taps, and the opponent answers each "c" with the
     * first card of its hand and hands the turn back.
     */
    void playRound(boolean waitForAutoPlay) {
        GameManager game = GameManager.getInstance();
        for (int step = 0; step < 5000 && !summaryShown(activity); step++) {
            List<String> messages = received();
            for (; read < messages.size(); read++) {
                if (!messages.get(read).equals("c="))
                    continue;
                GameManager.Card card = null;
                // Rows 1 to 6 are tried in order. The ternary keeps the first card it finds, so
                // the answer is the first card of the first non-empty row of bottomBoard.
                for (byte trick = 1; trick <= 6 && card == null; trick++) {
                    for (GameManager.Card held : game.bottomBoard.getRow(trick))
                        card = card == null ? held : card;
                }
                send("b=-1_" + card.getSuit() + "_" + card.getValue());
                send("c=");
            }
            BoardGameFragment.CardView card = tappableCard(activity);
            if (card != null) {
                assertBoardMatchesGame(activity);
                // The room size before the user plays, so that the message the play produces sits
                // at index sent.
                int sent = received().size();
                if (waitForAutoPlay)
                    // Nobody taps: after 10 s the board plays the leftmost card for the user.
                    run(10000);
                else
                    tap(card);
                // Waits at most 50 × 100 ms of looper time for the play to reach the room.
                for (int wait = 0; wait < 50 && received().size() == sent; wait++)
                    idle(100);
                // A tap is sent with "b=-1_", an automatic play with "b=0_", each followed by the
                // card's seed and symbol.
                assertEquals("b=" + (waitForAutoPlay ? 0 : -1) + "_" + card.getSeed() + "_" + card.getSymbol(), received().get(sent));
                // Only the first turn waits for the automatic play; every later turn is tapped.
                waitForAutoPlay = false;
            }
            idle(100);
        }
        assertTrue(summaryShown(activity));
    }

    @Test
    public void asStarterTheMatchIsDealtFromTheSentSeedAndPlayedToTheSummary() {
        send("g=Luigi|f=p2");
        run(300);
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        assertTrue(GameManager.getInstance().isMultiplayer());
        // Index 1 is the first message after the one setUp checked, so the seed must go out
        // straight after the opponent's greeting.
        assertEquals("d=" + state.getString("seed_carte_multiplayer") + "|a=Napoletane", received().get(1));
        // The starter deals, so the opponent plays first.
        assertEquals(1, (int) state.getInt("giocatore_mazziere"));
        assertEquals("Luigi ", activity.boardFragment.nameOpponentTextView.getText().toString());

        playRound(false);
        // The two scores together always make 40, so every point is credited to one side.
        assertEquals(40, state.getInt("score_score_user") + state.getInt("score_score_android"));
        assertFalse(activity.findViewById(R.id.footerSummaryScoreLinearLayout).isShown());
        int userWins = state.getInt("winner_multiplayer_game_user");
        assertEquals("" + userWins, ((TextView) activity.findViewById(R.id.winnerGameUserTextView)).getText().toString());
        // The network-game statistics count the game and are saved in the cloud.
        assertEquals(1, (int) state.getInt("stat_today_match"));
        assertTrue(GooglePlayGamesTest.snapshot("statistics").contains("\"stat_general_match\":1"));

        // A rematch: a new deal from the next seed, and the other player deals.
        tap(activity.findViewById(R.id.newGameSummaryCustomButton));
        assertEquals(1, (int) state.getInt("num_rivincite_in_multi_fatte_stesso_avversario"));
        assertEquals(0, (int) state.getInt("giocatore_mazziere"));
        assertFalse(state.isGameEnded());

        // Leaving tells the opponent to clear the match.
        activity.onAction(32);
        // The last entry is read, because leaving adds its message after everything sent during
        // the game.
        assertEquals("e=", received().get(received().size() - 1));
    }

    @Test
    public void asTheOtherSideTheSeedDealsTheStartersCardsAndTheRoundIsPlayed() {
        // The deal the starter makes from seed 123456, with itself as dealer (player 1 there).
        GameManager starter = GameManager.getInstance();
        starter.setStarting(true);
        starter.setSeedMultiplayer("123456");
        starter.resetMultiplayerGame(true, false);
        List<String> starterDeal = new ArrayList<>();
        // The owner is flipped into the joiner's view: 2 stays 2, and 0 and 1 swap through 1 -
        // owner. A card the starter holds as 1 is therefore expected as 0 on the other side.
        for (GameManager.Card card : starter.getStateGame().getCardSlots())
            starterDeal.add(card.getSuit() + "/" + card.getValue() + " " + (card.getOwner() == 2 ? 2 : 1 - card.getOwner()) + " " + card.getTrickNumber() + " " + card.getPickOrder());
        // Cleared before any message arrives, so this process takes the joiner's part in the match
        // that follows.
        starter.setStarting(false);

        send("g=Luigi|f=p0");
        assertNotNull(activity.roomId);
        // The seed, the deck name and a "c=" come in one message, so the joiner deals and then
        // plays straight away.
        send("d=123456|a=Piacentine|c=");
        run(300);
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        List<String> deal = new ArrayList<>();
        for (GameManager.Card card : state.getCardSlots())
            deal.add(card.getSuit() + "/" + card.getValue() + " " + card.getOwner() + " " + card.getTrickNumber() + " " + card.getPickOrder());
        assertEquals(starterDeal, deal);
        assertEquals("Piacentine", activity.boardFragment.mazzoTipoCarte);
        assertEquals("Luigi ", activity.boardFragment.nameOpponentTextView.getText().toString());

        // true makes the first user turn go to the automatic play instead of a tap.
        playRound(true);
        assertEquals(40, state.getInt("score_score_user") + state.getInt("score_score_android"));
    }
}

/*
 * Plays a full single-player game against Android by tapping the leftmost playable card at every
 * turn, then checks the final scores, the daily winner counters and each button of the summary.
 * playToSummary is also the loop other tests use to finish a game, and it compares the board with
 * the game state before each tap. After the game the test opens the details, share and new-game
 * actions in turn, and each depends on the summary still being shown.
 */
package it.dt.rubamazzetto.ui;

import static it.dt.rubamazzetto.ui.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.dt.rubamazzetto.ui.fragment.BoardGameFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.GameManager;
import unnamed.ScoreDetailsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SinglePlayerGameTest {

    @Before
    public void setUp() {
        resetProcess();
        fastGame();
    }

    /** Plays by taps until the summary shows, checking the board at each of the user's turns. */
    public static void playToSummary(MainActivity activity) {
        // Capped at 5000 steps of at least 100 ms each, so a stuck game fails the assertion
        // instead of looping forever.
        for (int step = 0; step < 5000 && !summaryShown(activity); step++) {
            BoardGameFragment.CardView card = tappableCard(activity);
            if (card != null) {
                assertBoardMatchesGame(activity);
                tap(card);
            }
            idle(100);
        }
        assertTrue("the game reached its summary", summaryShown(activity));
    }

    @Test
    public void wholeGameAgainstAndroidToTheSummaryAndItsButtons() {
        MainActivity activity = launch().get();
        tap(activity.findViewById(R.id.newGameMenuButton));
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        // Hand 1 is dealt (4 table cards, 3 to each side) and the toast tells who plays first.
        for (int step = 0; step < 50 && ShadowToast.shownToastCount() == 0; step++)
            idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tocca a "));

        playToSummary(activity);

        int user = state.getInt("score_score_user");
        int android = state.getInt("score_score_android");
        // Every card is one point to its side, so the two scores add up to the 40-card deck.
        assertEquals(40, user + android);
        // 40 cards minus the 4 on the table leaves 36 dealt, 3 to each side in each of 6 hands.
        assertEquals(36, (int) state.getInt("progressivo_carta"));
        TextView result = activity.findViewById(R.id.headerHalfTextView);
        // For example, 22 to 18 expects the winner text, 20 to 20 the draw text, and 18 to 22 the
        // loser text.
        assertEquals(activity.getString(user > android ? R.string.winner_summary_score : user == android ? R.string.equal_summary_score : R.string.lose_summary_score), result.getText().toString());
        // The first game of the day: the winner's daily counter is 1, the loser's 0.
        assertEquals(user > android ? 1 : 0, (int) state.getInt("winner_singleplayer_game_user"));
        assertEquals(user < android ? 1 : 0, (int) state.getInt("winner_singleplayer_game_opponent"));
        assertEquals("" + user, ((TextView) activity.findViewById(R.id.punteggioUserTextView)).getText().toString());

        // Details lists each side's pile.
        tap(activity.findViewById(R.id.detailsScoreCustomButton));
        idle(200);
        ScoreDetailsFragment details = (ScoreDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Each point is one card image in the pile: a user score of 22 means 22 children.
        assertEquals(user, details.userCardsLayout.getChildCount());
        assertEquals(android, details.androidCardsLayout.getChildCount());
        for (GameManager.Card card : state.getCardSlots()) {
            // Suits other than 'd', 'c' and 's' fall through to the clubs images.
            ImageView[] images = card.getSuit() == 'd' ? details.denariImages : card.getSuit() == 'c' ? details.cupsImages : card.getSuit() == 's' ? details.swordsImages : details.clubsImages;
            // Values start at 1, so value 7 uses index 6.
            assertTrue(images[card.getValue() - 1].getParent() == (card.getOwner() == 1 ? details.userCardsLayout : details.androidCardsLayout));
        }
        activity.onBackPressed();
        idle(200);
        assertTrue(summaryShown(activity));

        // Share: a chooser around the result as text.
        tap(activity.findViewById(R.id.shareGameSummaryCustomButton));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent; the shared text must contain the user's score.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("" + user));

        // A new game deals again; the menu comes back.
        tap(activity.findViewById(R.id.newGameSummaryCustomButton));
        assertNotNull(activity.boardFragment);
        // A new game resets the card counter at once, before any animation runs.
        assertEquals(0, (int) state.getInt("progressivo_carta"));
        assertFalse(state.isGameEnded());
        run(3000);
        activity.onAction(32);
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
    }
}

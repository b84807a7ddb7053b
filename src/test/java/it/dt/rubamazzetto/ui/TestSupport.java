/*
 * Shared helpers that run the app in Robolectric the way a user would: a fresh process, a main
 * looper advanced in measured steps, and taps only on views a user could reach. resetProcess
 * clears every static singleton and in-memory service store; fastGame stores the top speed; launch
 * pauses the Choreographer so frames follow the looper clock. idle and run advance that clock, and
 * tap, tappableCard and summaryShown read the UI between steps. assertBoardMatchesGame checks each
 * card view's margins against LayoutMetrics for where the game state puts that card.
 */
package it.dt.rubamazzetto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;

import it.dt.rubamazzetto.ui.fragment.BoardGameFragment;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.AnimationSettings;
import unnamed.CardDeckLoader;
import unnamed.GameManager;
import unnamed.GoogleGameManager;
import unnamed.LayoutMetrics;
import unnamed.LevelManager;
import unnamed.Settings;
import unnamed.StatisticsManager;
import unnamed.SummaryScoreFragment;
import unnamed.TableController;

/**
 * Runs the app as a user would: a fresh start, the main looper run for a while, taps on the cards
 * the board offers.
 */
public final class TestSupport {

    /** The singletons live as long as the process; each test starts from a new one. */
    public static void resetProcess() {
        // Nulling each instance makes the next getInstance build a new one, as a new process
        // would.
        GameManager.instance = null;
        GameManager.GameState.instance = null;
        GameManager.Trick.instance = null;
        GameManager.TablePile.instance = null;
        GoogleGameManager.instance = null;
        LevelManager.instance = null;
        StatisticsManager.instance = null;
        TableController.instance = null;
        Settings.instance = null;
        AnimationSettings.instance = null;
        BoardGameFragment.TableCards.instance = null;
        // The bitmap cache is cleared so that decks are loaded again.
        CardDeckLoader.cache.clear();
        CustomApplication.mainActivity = null;
        // The static BOARDS, SAVED and ROOMS collections outlive the test otherwise, and would
        // leak scores, saves and room messages into the next test.
        LeaderboardsClient.BOARDS.clear();
        SnapshotsClient.SAVED.clear();
        RealTimeMultiplayerClient.ROOMS.clear();
        // The sign-in client keeps its account in a process-wide cache.
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
    }

    /** The fastest animations, so a whole game runs in little simulated time. */
    public static void fastGame() {
        // commit writes synchronously, so applySettings on the next line already reads speed 10.
        // Calling it in the opposite order would keep the old durations.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("SpeedGame", 10).commit();
        AnimationSettings.getInstance().applySettings();
    }

    /**
     * Frames wait for the clock, so animations take their real time and the summary's endless
     * blink does not hold the looper.
     */
    public static ActivityController<MainActivity> launch() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets startup work and the first frames run before the caller looks at the activity.
        idle(500);
        return controller;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Animations advance one frame per idle, so longer runs go in frame-sized steps. */
    public static void run(long millis) {
        // Rounds up to whole 100 ms frames: run(250) idles at steps 0, 100 and 200, three times,
        // which is 300 ms.
        for (long step = 0; step < millis; step += 100)
            idle(100);
    }

    /** Taps a view only if a user could: shown and clickable. */
    public static void tap(View view) {
        // Fails the test rather than clicking a hidden or disabled view.
        assertTrue("tappable", view.isShown() && view.isClickable());
        view.performClick();
        idle(50);
    }

    /** The leftmost card of the user's hand that takes a tap, or null while none does. */
    public static BoardGameFragment.CardView tappableCard(MainActivity activity) {
        // No card counts as tappable during an animation, so callers wait for the board to settle.
        if (activity.boardFragment == null || activity.boardFragment.isAnimating())
            return null;
        // Rows and cards are scanned in order, and the first card that is clickable and shown
        // wins.
        for (BoardGameFragment.CardView[] row : activity.boardFragment.bottomPlayerCards) {
            for (BoardGameFragment.CardView card : row) {
                if (card != null && card.isClickable() && card.isShown())
                    return card;
            }
        }
        return null;
    }

    public static boolean summaryShown(MainActivity activity) {
        // The summary counts as shown only while it is the fragment in fragmentContainer.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SummaryScoreFragment;
    }

    public static int left(View view) {
        // Card views are placed with RelativeLayout margins, so the margins are their positions;
        // other layout params would fail this cast.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }

    public static int top(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    /**
     * Every card view stands where the game state puts its card: piles, table slots, the user's
     * current hand (later hands wait on the deck), Android's hidden hand under one cover per card;
     * the score labels show the scores.
     */
    public static void assertBoardMatchesGame(MainActivity activity) {
        BoardGameFragment board = activity.boardFragment;
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        // Each hand takes 6 played cards, so 13 played cards gives 13 / 6 + 1 = hand 3.
        int hand = state.getInt("progressivo_carta") / 6 + 1;
        int androidCards = 0;
        java.util.Set<Integer> tableSlots = new java.util.HashSet<>();
        for (GameManager.Card card : state.getCardSlots()) {
            View view = board.getCardView(card.getSuit(), card.getValue());
            String name = (char) card.getSuit() + "" + card.getValue();
            // Pick orders start at 1, while LayoutMetrics columns start at 0.
            int column = card.getPickOrder() - 1;
            if (!card.isPlayedFlag()) {
                // Cards not yet played lie on the pile at column -1: owner 0 in row 5, the others
                // in row 6.
                int row = card.getOwner() == 0 ? 5 : 6;
                assertEquals(name + " pile", LayoutMetrics.cardLeft(row, -1), left(view));
                assertEquals(name + " pile", LayoutMetrics.cardTop(row, -1), top(view));
            } else if (card.getOwner() == 2) {
                int slot = -1;
                // The view must sit on one of the 12 table slots. HashSet.add returns false on a
                // repeat, so two cards on one slot fail.
                for (int i = 0; i < 12; i++) {
                    if (LayoutMetrics.cardLeft(1, i) == left(view) && LayoutMetrics.cardTop(1, i) == top(view))
                        slot = i;
                }
                assertTrue(name + " on a table slot", slot >= 0 && tableSlots.add(slot));
            } else if (card.getOwner() == 1) {
                // Cards of the current hand sit in row 2 at their column. Cards of later hands
                // wait on the deck at row 0, in the dealer's column.
                boolean current = card.getTrickNumber() == hand;
                int dealer = state.getInt("giocatore_mazziere");
                assertEquals(name + " hand", current ? LayoutMetrics.cardLeft(2, column) : LayoutMetrics.cardLeft(0, dealer), left(view));
                assertEquals(name + " hand", current ? LayoutMetrics.cardTop(2, column) : LayoutMetrics.cardTop(0, dealer), top(view));
            } else {
                // Only the row is checked for Android's cards, and only the current hand's cards
                // are counted for the covers.
                assertEquals(name + " Android hand", LayoutMetrics.cardTop(4, column), top(view));
                if (card.getTrickNumber() == hand)
                    androidCards++;
            }
        }
        int covers = 0;
        // Each visible cover must match one card of Android's current hand.
        for (View cover : board.cover)
            covers += cover.getVisibility() == View.VISIBLE ? 1 : 0;
        assertEquals("covers", androidCards, covers);
        // The score labels carry a leading space before the number.
        assertEquals(" " + state.getInt("score_score_user"), board.scoreUserBoardGameTextView.getText().toString());
        assertEquals(" " + state.getInt("score_score_android"), board.scoreAndroidBoardGameTextView.getText().toString());
    }
}

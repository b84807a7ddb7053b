/*
 * Checks that a game in progress survives a process restart while an ended one does not, that each
 * settings preference changes its effect and its summary, and that both privacy screens load their
 * HTML text. Every test starts from resetProcess and fastGame. playUserCards and cardStates take a
 * snapshot of a game part-way through; openSettings and tapPreference drive the SettingsActivity
 * that MainActivity starts. Robolectric does not launch started activities on its own, so each
 * test builds them from the recorded intent.
 */
package it.dt.rubamazzetto.ui;

import static it.dt.rubamazzetto.ui.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.dt.rubamazzetto.ui.fragment.BoardGameFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.AnimationSettings;
import unnamed.CardDeckLoader;
import unnamed.GameManager;
import unnamed.SpeedFormatter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SavedGameSettingsPrivacyTest {

    @Before
    public void setUp() {
        resetProcess();
        fastGame();
    }

    /** Taps cards until the user has played the given number of them, then waits for the next tap. */
    static void playUserCards(MainActivity activity, int cards) {
        // The loop ends only when cards drops below 0. With cards = 4 it taps four times, then the
        // fifth time a card is tappable the count falls to -1 without a tap, so the method returns
        // with the user to play.
        for (int step = 0; step < 2000 && cards >= 0; step++) {
            BoardGameFragment.CardView card = tappableCard(activity);
            if (card != null && cards-- > 0)
                tap(card);
            idle(100);
        }
    }

    static List<String> cardStates() {
        List<String> states = new ArrayList<>();
        for (GameManager.Card card : GameManager.getInstance().getStateGame().getCardSlots())
            states.add((char) card.getSuit() + "" + card.getValue() + " " + card.getOwner() + card.isPlayedFlag() + card.getTrickNumber() + card.getPickOrder());
        return states;
    }

    @Test
    public void aGameLeftIsResumedAtTheSameTurnAndAnEndedOneIsNot() {
        ActivityController<MainActivity> controller = launch();
        tap(controller.get().findViewById(R.id.newGameMenuButton));
        playUserCards(controller.get(), 4);
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        List<String> cards = cardStates();
        int played = state.getInt("progressivo_carta");
        String scores = state.getInt("score_score_user") + ":" + state.getInt("score_score_android");
        // The full teardown is what leaves the saved game behind for the next process.
        controller.pause().stop().destroy();

        // A new process: only what was saved remains.
        resetProcess();
        MainActivity activity = launch().get();
        state = GameManager.getInstance().getStateGame();
        assertNotNull(activity.boardFragment);
        assertEquals("Continua partita salvata!", ShadowToast.getTextOfLatestToast());
        assertEquals(played, (int) state.getInt("progressivo_carta"));
        assertEquals(scores, state.getInt("score_score_user") + ":" + state.getInt("score_score_android"));
        assertEquals(cards, cardStates());
        assertNotNull(tappableCard(activity));
        assertBoardMatchesGame(activity);
        // A resumed game must still accept a tap and move on: progressivo_carta has to grow.
        tap(tappableCard(activity));
        run(3000);
        assertTrue(state.getInt("progressivo_carta") > played);

        // The ended flag is saved explicitly, so the next launch sees a finished game and opens
        // the menu with no board.
        state.putBoolean("score_end_game", true);
        activity.saveGame();
        resetProcess();
        activity = launch().get();
        assertNull(activity.boardFragment);
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
    }

    static SettingsActivity openSettings(MainActivity activity) {
        tap(activity.findViewById(R.id.settingsMenuButton));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // MainActivity only records the intent, so the settings screen is built and set up here by
        // hand.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle(100);
        return settings;
    }

    /** Taps a preference in the settings list. */
    static void tapPreference(SettingsActivity settings, Preference preference) {
        ListView list = settings.getListView();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Items are matched by identity. A preference missing from the list is never clicked,
            // and the method only idles.
            if (list.getAdapter().getItem(position) == preference)
                list.performItemClick(null, position, position);
        }
        idle(100);
    }

    @Test
    public void eachSettingChangesWhatItSaysAndItsSummary() throws Exception {
        // Every media source is reported as 1000 ms long with no preparation delay. Without a
        // provider, ShadowMediaPlayer rejects data sources it has no information for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertTrue("music plays while the app is in the foreground", activity.musicPlayer.isPlaying());
        tap(activity.findViewById(R.id.newGameMenuButton));
        run(1000);
        // Back keeps the game under the menu.
        activity.onBackPressed();
        // Pausing alone stops the music, before settings are opened.
        controller.pause();
        assertFalse(activity.musicPlayer.isPlaying());
        SettingsActivity settings = openSettings(activity);

        // Deck: the board takes the other deck's images once it has loaded.
        tapPreference(settings, SettingsActivity.typeCardPreference);
        AlertDialog decks = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the deck list is the deck the following assertions expect, "Piacentine".
        decks.getListView().performItemClick(null, 1, 1);
        // progressDialog can still be null before loading starts, so the loop waits until it
        // exists and has closed. The sleep lets the loading thread work, because idle only runs
        // the main looper. The wait is capped at about 200 × 10 ms.
        for (int step = 0; step < 200 && (settings.progressDialog == null || settings.progressDialog.isShowing()); step++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("Piacentine", SettingsActivity.typeCard);
        assertEquals("Piacentine", SettingsActivity.typeCardPreference.getSummary());
        BoardGameFragment.CardView view = activity.boardFragment.getCardView((byte) 'd', (byte) 7);
        // assertSame checks that the board shows the very bitmap CardDeckLoader returns for this
        // deck, not only an equal one.
        assertSame(CardDeckLoader.getCardBitmap((byte) 'd', (byte) 7, "Piacentine"), ((BitmapDrawable) view.getDrawable()).getBitmap());

        // Speed: the seek bar dialog sets the animation duration and the summary.
        tapPreference(settings, SettingsActivity.speedPreference);
        AlertDialog speed = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) speed.findViewById(R.id.seek_bar)).setProgress(2);
        assertEquals("3 / 10", ((TextView) speed.findViewById(R.id.text_progress)).getText().toString());
        speed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(SpeedFormatter.format(3), SettingsActivity.speedPreference.getSummary());
        assertEquals(2000 / 3, AnimationSettings.getInstance().getMoveDuration());

        // Vibration, music and sound off.
        tapPreference(settings, SettingsActivity.vibrationPreference);
        tapPreference(settings, SettingsActivity.musicPreference);
        tapPreference(settings, SettingsActivity.soundPreference);
        assertEquals(activity.getString(R.string.label_disabled_female), SettingsActivity.vibrationPreference.getSummary());
        assertEquals(activity.getString(R.string.label_disabled_male), SettingsActivity.musicPreference.getSummary());
        assertEquals(activity.getString(R.string.label_disabled_male), SettingsActivity.soundPreference.getSummary());
        settings.finish();
        // Resuming must not restart the music while the setting is off.
        controller.resume();
        idle(100);
        assertFalse(activity.musicPlayer.isPlaying());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Clears the tones recorded so far, so the next check sees only the tones that come from
        // this event.
        ShadowToneGenerator.reset();
        // The same game event is raised again below with everything back on, so the two outcomes
        // can be compared.
        activity.onGameEvent(19);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        // And back on: the user taking cards beeps and vibrates.
        settings = openSettings(activity);
        tapPreference(settings, SettingsActivity.vibrationPreference);
        tapPreference(settings, SettingsActivity.soundPreference);
        activity.onGameEvent(19);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Exactly one tone, because the event raised while sound was off recorded none.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // With the game kept under the menu, back shows the board again.
        activity.onBackPressed();
        assertFalse(activity.boardFragment.isHidden());
    }

    @Test
    public void bothPrivacyScreensShowTheirText() throws Exception {
        MainActivity activity = launch().get();
        // Each row holds the menu button, the WebView id on the opened screen and the string
        // resource it must load.
        int[][] screens = {{R.id.privacyMenuButton, R.id.privacyWebView, R.string.privacy_text},
                {R.id.privacyAdvertisementMenuButton, R.id.privacyAdvertisementWebView, R.string.privacy_advertisement_text}};
        for (int[] screen : screens) {
            tap(activity.findViewById(screen[0]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The screen's class is read from the started intent, so the loop does not name either
            // privacy activity.
            android.app.Activity privacy = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
            WebView page = privacy.findViewById(screen[1]);
            // The WebView must receive the resource text exactly as it is; the next line checks
            // that the text is HTML.
            assertEquals(activity.getString(screen[2]), shadowOf(page).getLastLoadData().data);
            assertTrue(activity.getString(screen[2]).contains("<p>"));
        }
    }
}

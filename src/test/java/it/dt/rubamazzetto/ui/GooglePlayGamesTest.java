/*
 * Drives MainActivity through the Google Play Games paths, both signed out and signed in. It
 * covers sign-in results delivered to the activity, cloud statistics and level snapshots,
 * leaderboard scores after a game, the real-time room greeting, and sign-out. Snapshots,
 * leaderboard scores and room messages are read and written through static maps on
 * SnapshotsClient, LeaderboardsClient and RealTimeMultiplayerClient, keyed by ACCOUNT's player id
 * p1.
 */
package it.dt.rubamazzetto.ui;

import static it.dt.rubamazzetto.ui.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GameManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GooglePlayGamesTest {

    static final GoogleSignInAccount ACCOUNT = GoogleSignInAccount.zaa("p1", null, "mario@example.com", "Mario Rossi", "Mario", "Rossi", null, 4000000000L, "p1", new HashSet<>());

    @Before
    public void setUp() {
        resetProcess();
        fastGame();
    }

    /** Signs the account in through the real client's own storage. */
    static void storeAccount() {
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, ACCOUNT);
    }

    /** What the real sign-in screen does on success: store the account and answer it. */
    static void completeSignIn(MainActivity activity) {
        // Sign-in is started for a result with request code 9001. The account is stored before the
        // result arrives, so the activity finds it signed in.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        storeAccount();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", ACCOUNT));
        run(500);
    }

    static void saveSnapshot(String name, String content) {
        Snapshot snapshot = new Snapshot(name);
        snapshot.getSnapshotContents().writeBytes(content.getBytes());
        // Stored under p1, the signed-in player's id, which is where the activity reads snapshots
        // from.
        SnapshotsClient.saved("p1").put(name, snapshot);
    }

    static String snapshot(String name) {
        // Throws NullPointerException if nothing was saved under that name.
        return new String(SnapshotsClient.saved("p1").get(name).getSnapshotContents().bytes);
    }

    @Test
    public void signedOutJobsSignInFirstAndThenCarryOn() {
        // A snapshot of 7 general matches, which the check after sign-in expects to find in the
        // local state.
        saveSnapshot("statistics", "{\"stat_general_match\":7,\"stat_general_match_winner\":4}");
        MainActivity activity = launch().get();
        View profileArea = activity.findViewById(R.id.profileMenuLayout);
        assertFalse(profileArea.isShown());

        // A failed sign-in says so.
        tap(activity.findViewById(R.id.profileMenuButton));
        ShadowActivity.IntentForResult failed = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(failed.intent, Activity.RESULT_CANCELED, null);
        run(200);
        // A cancelled result shows popup 38 with the signin_other_error message.
        assertEquals(activity.getString(R.string.signin_other_error), shadowOf(activity.popups.get(38)).getMessage().toString());

        // Profile: sign-in, then the profile popup, from which the user signs out.
        tap(activity.findViewById(R.id.profileMenuButton));
        completeSignIn(activity);
        assertTrue(profileArea.isShown());
        assertEquals("Mario", ((TextView) activity.findViewById(R.id.nameUserMenuTextView)).getText().toString());
        // The network-game statistics came back from the cloud.
        assertEquals(7, (int) GameManager.getInstance().getStateGame().getInt("stat_general_match"));
        // The negative button of profile popup 28 signs out and hides the profile area again.
        activity.popups.get(28).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(200);
        assertFalse(profileArea.isShown());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        // Leaderboards: sign-in, then the leaderboards screen.
        tap(activity.findViewById(R.id.leaderboardMenuButton));
        completeSignIn(activity);
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        // After sign-in, the leaderboards screen is started with request code 9004.
        assertEquals(9004, leaderboards.requestCode);

        // Multiplayer: sign-in, then the room opens and this player introduces itself.
        activity.clearProfileName();
        run(200);
        tap(activity.findViewById(R.id.multiplayerMenuButton));
        completeSignIn(activity);
        // The room's first message carries the display name under g and the player id under f, in
        // the key=value|key=value form.
        assertEquals("g=Mario|f=p1", new String(RealTimeMultiplayerClient.ROOMS.get(activity.roomId).get(0)));
    }

    @Test
    public void signedInProfileLevelLeaderboardsAfterAGameAndSignOut() {
        storeAccount();
        // Sets up a level snapshot of 50 points and leader-board scores of 2000 for the top player
        // and 1000 for p1; the points board holds only a top score of 600.
        saveSnapshot("livelloDiGioco", "50");
        LeaderboardsClient.board("rubamazzetto_leader").put("top", 2000L);
        LeaderboardsClient.board("rubamazzetto_leader").put("p1", 1000L);
        LeaderboardsClient.board("rubamazzetto_punteggio").put("top", 600L);
        MainActivity activity = launch().get();
        run(500);

        // 50 points: level 3 runs from 45 to 90, so 5 of its 45 points are done.
        String shown = activity.getString(R.string.label_level, 3, 12);
        assertEquals(shown, ((TextView) activity.findViewById(R.id.levelUserMenuTextView)).getText().toString());
        tap(activity.findViewById(R.id.profileMenuButton));
        assertEquals("Mario\n" + shown, shadowOf(activity.popups.get(28)).getMessage().toString());
        activity.hidePopup(28);

        tap(activity.findViewById(R.id.newGameMenuButton));
        SinglePlayerGameTest.playToSummary(activity);
        run(500);
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        int user = state.getInt("score_score_user");
        boolean won = user > state.getInt("score_score_android");
        // A new player on the points board starts from half the first score; on the leader board
        // the gap to the first is closed by a quarter (winner) or an eighth. No points, no submit.
        Long points = user > 0 ? 600L / 2 + user : null;
        // The gap to the leader is 2000 - 1000 = 1000, so a win adds 250 and a loss or draw adds
        // 125; a draw counts as not won because the comparison is strict.
        long leader = 1000 + (user > 0 ? (won ? 250 : 125) : 0);
        // The level snapshot gains 5 points on a win and 2 otherwise.
        String level = "" + (50 + (won ? 5 : 2));
        // The second round repeats the checks after another finishGame, so the values must stay
        // the same.
        for (int round = 0; round < 2; round++) {
            assertEquals(points, LeaderboardsClient.board("rubamazzetto_punteggio").get("p1"));
            assertEquals(leader, (long) LeaderboardsClient.board("rubamazzetto_leader").get("p1"));
            assertEquals(level, snapshot("livelloDiGioco"));
            // The end of the game counts once.
            activity.finishGame();
            run(500);
        }

        // Sign-out from the settings empties the name area.
        activity.onAction(32);
        SettingsActivity settings = SavedGameSettingsPrivacyTest.openSettings(activity);
        SavedGameSettingsPrivacyTest.tapPreference(settings, SettingsActivity.signGooglePreference);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals("", ((TextView) activity.findViewById(R.id.nameUserMenuTextView)).getText().toString());
        assertFalse(activity.findViewById(R.id.profileMenuLayout).isShown());
        assertEquals(activity.getString(R.string.label_sign_out), SettingsActivity.signGooglePreference.getSummary());
    }
}

/*
 * Keeps the Google Play Games state for the card game in one shared object: the signed-in account,
 * the player's id, name and photo, the opponent's name, and the multiplayer message data. Sign-in
 * starts in startSignIn or signInSilently and returns through onActivityResult or the silent task
 * into onConnected. onConnected fills the user fields via setInfoUser and then resumes the action
 * recorded in pendingAction before sign-in. Level points and statistics are kept in two named
 * snapshots, written by the save methods and read back into LevelManager and StatisticsManager.
 * Leaderboard updates combine the last total kept in default shared preferences with the live
 * leaderboard score and submit the sum. Peer messages arrive as "key=value" text, optionally
 * joined by '|', and are dispatched to the game and the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import it.dt.rubamazzetto.ui.CustomApplication;
import it.dt.rubamazzetto.ui.MainActivity;
import it.dt.rubamazzetto.ui.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class GoogleGameManager {

    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    public static GoogleGameManager instance = null;

    /**
     * Set by initialize. Most methods read it through getActivity, which falls back to the
     * application's main activity when this one is null or closing. onActivityResult and
     * showLeaderboard also test the field itself.
     */
    public MainActivity activity = null;
    /**
     * Built in initialize and null before that, so signInSilently, signOut and startSignIn need
     * initialize to have run first.
     */
    public GoogleSignInClient signInClient = null;
    /**
     * Written by onConnected. The other methods ask GoogleSignIn for the last signed-in account
     * rather than reading this field.
     */
    public GoogleSignInAccount signedInAccount = null;
    /**
     * Play Games player id of the signed-in user, filled asynchronously by setInfoUser. Case "f"
     * of handleManagerProperty compares it with a peer's id, and submitScore stores it so
     * updateLeaderboards reuses a saved total only for the same player.
     */
    public String idWhoMasterSlave = "";
    public String nameUserPlayer = "";
    public String opponentName = "";
    public String displayNameUserPlayer = "";
    public Uri uriPhotoUserPlayer;

    /**
     * Copied into pendingLivelloData on every "b" message, and cleared by "e" messages and by
     * cancelGame.
     */
    public byte[] livelloData = null;
    /**
     * Bytes that processPendingLivello replays through onRealMessageReceived; cleared by
     * clearMultiplayerData.
     */
    public byte[] pendingLivelloData = null;
    public byte[] statisticsData = null;
    public int gameCounter = 0;
    /**
     * Action to resume after sign-in. -1 means none, 0 means sync and then show the leaderboards,
     * 1 means sync the leaderboards, 2 is set by checkMultiplayer, and 3 means open the profile
     * popup. checkActionLeaderboard handles 0 and 1, and checkActionProfile handles 3.
     */
    public int pendingAction = -1;

    public boolean signInRequested = false;
    public boolean connecting = false;
    public HashSet invitedPlayers = new HashSet();
    public boolean matchStarted = false;
    public boolean gameInProgress = false;
    public boolean cancelled = false;
    public Byte selectedCardValue = null;
    public Byte selectedCardSuit = null;

    /**
     * Used as the log tag for snapshot open and read errors.
     */
    public final String notificationTag = "NOTIFICATION TAG";

    public synchronized static GoogleGameManager getInstance() {
        // The method is synchronized, so two threads making the first call together still share
        // one object.
        if (GoogleGameManager.instance == null) {
            GoogleGameManager.instance = new GoogleGameManager();
        }
        return GoogleGameManager.instance;
    }

    public  GoogleGameManager() {
    }

    public void checkMultiplayer()
    {
        // When signed in, any missing user fields are requested before the dialog is shown. When
        // not signed in, 2 is recorded and the sign-in screen is launched; neither checkAction
        // method acts on 2, but canRetryPendingAction counts it.
        if ( isSignedIn() )
        {
            setInfoUser("checkMultiplayer");
            if (getActivity() != null )
                getActivity().showSignInDialog();
        }
        else
        {
            pendingAction = 2;
            startSignIn(false);
        }
    }

    /**
     * Shortens a player name for display. A name of at most 10 characters is kept whole, even with
     * spaces. A longer name is cut at its first space, then capped at 10 characters. Example:
     * "abcdefghijk lmn" (15 chars) has its space at 11, becomes "abcdefghijk" (11 chars), then
     * "abcdefghij".
     */
    public final String trimNameUser(String nameTemp) {
        try {
            if (nameTemp == null)
                return nameTemp;

            // Trimming first means indexOf cannot find a leading space. For a trimmed name, pos is
            // either -1 (no space) or the first space inside the name.
            nameTemp = nameTemp.trim();
            int pos = nameTemp.indexOf(" ");
            if (nameTemp.length() > 10) {
                // pos > 0 keeps a name with no space unchanged here, so only the length cap below
                // shortens it.
                if (pos > 0)
                    nameTemp = nameTemp.substring(0, pos);

                if (nameTemp.length() > 10)
                    nameTemp = nameTemp.substring(0, 10);
            }

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager getNameUser");
            e.printStackTrace();
        } finally {
            // A return inside finally hands back the current value even after an exception, so
            // callers get a string, or the null passed in, and never an exception.
            return nameTemp;
        }

    }

    /**
     * The returned listener takes no action on failure. When the player lookup in onConnected
     * fails, pendingAction keeps its value until a later successful connection.
     */
    public final OnFailureListener errorListener(final String message) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        };
    }

    public void onLivelloSaveComplete()
    {
    }

    /**
     * Returns as soon as the open request is issued; the write happens in the completion callback.
     * Without an activity or a signed-in account, nothing is saved.
     */
    public void saveLivelloGame(final byte[] byteArray, final String snapshot_desc){

        try {
            if (getActivity() == null || GoogleSignIn.getLastSignedInAccount(getActivity()) == null)
                return;

            final SnapshotsClient snapshotsClient = Games.getSnapshotsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));

            if (snapshotsClient == null)
                return;

            DebugLog.log("GoogleGameManager executeLivelloGameSaving byteArray: " + byteArray);

            // The true argument creates the "livelloDiGioco" snapshot when it does not exist yet.
            snapshotsClient.open("livelloDiGioco", true)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            try {
                                // getResult throws when the open failed; the catch below only logs
                                // it, and nothing is written. getData returns null when the open
                                // reported a conflict, and that case skips the write.
                                if (task != null && task.getResult() != null) {
                                    Snapshot snapshot = (Snapshot) ((SnapshotsClient.DataOrConflict) task.getResult()).getData();
                                    DebugLog.log("GoogleGameManager executeLivelloGameSaving snapshot != null: " + (snapshot != null));

                                    if (snapshot != null) {
                                        // Write the data to the snapshot
                                        snapshot.getSnapshotContents().writeBytes(byteArray);

                                        DebugLog.log("GoogleGameManager executeLivelloGameSaving snapshot writeBytes");

                                        // The caller's description replaces the snapshot's
                                        // metadata description on commit.
                                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                                .setDescription(snapshot_desc)
                                                .build();

                                        DebugLog.log("GoogleGameManager executeLivelloGameSaving snapshot metadataChange");

                                        // The task returned by commitAndClose is not observed, so
                                        // a failed commit goes unreported here.
                                        snapshotsClient.commitAndClose(snapshot, metadataChange);

                                        DebugLog.log("GoogleGameManager executeLivelloGameSaving snapshot commitAndClose");
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("RubaMazzetto", "Exception GoogleGameManager executeLivelloGameSaving onComplete");
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager executeLivelloGameSaving");
            e.printStackTrace();
        }
    }

    /**
     * Same flow as saveLivelloGame, but it targets the snapshot named "statistics".
     */
    public  void saveStatisticsGame(final byte[] byteArray, final String snapshot_desc){

        try {
            if (getActivity() == null || GoogleSignIn.getLastSignedInAccount(getActivity()) == null)
                return;

            final SnapshotsClient snapshotsClient = Games.getSnapshotsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));

            if (snapshotsClient == null)
                return;

            DebugLog.log("GoogleGameManager executeStastisticheGameSaving byteArray: " + byteArray);

            // This string exists only for the log line below; it decodes the bytes with the
            // platform default charset.
            String s = new String(byteArray);

            DebugLog.log("GoogleGameManager executeStastisticheGameSaving String: " + s);

            snapshotsClient.open("statistics", true)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            try {
                                if (task != null && task.getResult() != null) {
                                    // A conflict makes getData return null, so the write below is
                                    // skipped, as in saveLivelloGame.
                                    Snapshot snapshot = (Snapshot) ((SnapshotsClient.DataOrConflict) task.getResult()).getData();
                                    DebugLog.log("GoogleGameManager executeStastisticheGameSaving snapshot != null: " + (snapshot != null));

                                    if (snapshot != null) {
                                        // Write the data to the snapshot
                                        snapshot.getSnapshotContents().writeBytes(byteArray);

                                        DebugLog.log("GoogleGameManager executeStastisticheGameSaving snapshot writeBytes");

                                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                                .setDescription(snapshot_desc)
                                                .build();

                                        DebugLog.log("GoogleGameManager executeStastisticheGameSaving snapshot metadataChange");

                                        // As in saveLivelloGame, the commit task is not observed.
                                        snapshotsClient.commitAndClose(snapshot, metadataChange);

                                        DebugLog.log("GoogleGameManager executeStastisticheGameSaving snapshot commitAndClose onComplete");
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("RubaMazzetto", "Exception GoogleGameManager executeStastisticheGameSaving onComplete");
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager executeStastisticheGameSaving");
            e.printStackTrace();
        }
    }


  /**
   * The stored activity is returned whenever it is set and not closing. Otherwise the
   * application's main activity takes its place when it is not closing.
   */
  public final MainActivity getActivity() {
        // Trace of the cases: a live stored activity is returned. If the stored one is null or
        // closing, a live main activity comes next. Failing that, a closing stored activity is
        // still preferred over a closing main activity. The result is null only when both are
        // null.
        if (this.activity == null || this.activity.isClosing()) {

            if (CustomApplication.getMainActivity() != null && !CustomApplication.getMainActivity().isClosing())
                return CustomApplication.getMainActivity();

            // Reached only when the main activity is null or closing, so a closing activity is
            // returned rather than none.
            if (this.activity != null)
                return this.activity;
            else
                if (CustomApplication.getMainActivity() != null )
                    return CustomApplication.getMainActivity();
                else return null;

        } else
            return this.activity;
    }

    public String getDisplayNameUserPlayer()
    {
        // Starts as "", so an exception before the assignment returns an empty name.
        String s="";

        try {
            // setInfoUser only issues asynchronous requests, so the first call usually returns the
            // old empty value. A later call sees the name once its callback has stored it.
            if (displayNameUserPlayer == null || displayNameUserPlayer.trim().equals(""))
                setInfoUser("getDisplayNameUserPlayer");

            s = displayNameUserPlayer;
        }
        catch (Exception e )
        {
            Log.e("RubaMazzetto", "Exception GoogleGameManager getDispalyNameUserPlayer");
            e.printStackTrace();
        }

        return s;
    }

    public String getIdWhoMasterSlave() {
        return idWhoMasterSlave;
    }


    public String getOpponentName() {
        // A false flag in GameManager's state means no multiplayer match is on, so the opponent is
        // the device team, not the stored peer name.
        if(!GameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
        {

            // "Android" is used only when no main activity exists to read the string resource
            // from.
            String opponent = "Android";
            if(CustomApplication.getMainActivity()!=null)
            opponent = CustomApplication.getMainActivity().getResources().getString(R.string.android_team_name);

            return trimNameUser(opponent);
        }

        // The peer name comes from "g" messages. cancelGame sets it to null, and trimNameUser
        // passes null through unchanged.
        return trimNameUser(opponentName);
    }

    public String getNameUserPlayer() {
        try {
            // Like getDisplayNameUserPlayer, this triggers a fetch and returns the current value,
            // which may still be empty. Once the fetch completes, the value is at least "...".
            if (nameUserPlayer == null || nameUserPlayer.trim().equals(""))
                setInfoUser("getNameUserPlayer");

            return nameUserPlayer;
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager getNameUserPlayer");
            return "";
        }
    }

    public Uri getUriPhotoUser() {
        DebugLog.log("GoogleGameManager getUriPhotoUser uriPhotoUserPlayer: " + uriPhotoUserPlayer);

        // Only a null URI triggers a fetch. The photo callback runs later, so this call may still
        // return null.
        if (uriPhotoUserPlayer == null)
            setInfoUser("getUriPhotoUser");

        return uriPhotoUserPlayer;
    }

    public void initialize(MainActivity a) {
        try {
            // The activity must be stored first, because getClient reads the field on the next
            // line.
            this.activity = a;
            // DEFAULT_GAMES_SIGN_IN asks for the Play Games sign-in scope, which the snapshot,
            // player and leaderboard clients used below depend on.
            this.signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager inizialize");
            e.printStackTrace();
        }
    }

    /**
     * Used when the player has no score yet. It halves the first top score returned and adds the
     * increment. Example: top 1000 and increment 50 give 1000 / 2 + 50 = 550. Integer division
     * makes a top of 1001 give 500 + 50 = 550 as well.
     */
    public final void initializeScoreNewPlayer(final int id_leaderboards, final int punti_da_aggiungere) {
        try {
            if (!isSignedIn()) {
                // Records 1 so that, after sign-in, checkActionLeaderboard reruns
                // updateLeaderboards and this path again.
                pendingAction = 1;
                return;
            }

            Games.getLeaderboardsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()) )
                    .loadTopScores( getActivity().getString( id_leaderboards ), 2, 0, 1)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<AnnotatedData>() {
                        @Override
                        public void onSuccess(AnnotatedData annotatedData) {
                            try {
                                long punteggio_attuale_preso_in_classifica = 0;

                                // With no data at all, nothing is submitted. With data but no
                                // scores, the base stays 0, so 0 / 2 + increment submits just the
                                // increment.
                                if (annotatedData != null && annotatedData.get() != null) {
                                    if ( ((LeaderboardsClient.LeaderboardScores) annotatedData.get()).getScores() != null && ((LeaderboardsClient.LeaderboardScores) annotatedData.get()).getScores().getCount() > 0) {
                                        if (((LeaderboardsClient.LeaderboardScores) annotatedData.get()).getScores().get(0) != null)
                                            punteggio_attuale_preso_in_classifica = ((LeaderboardsClient.LeaderboardScores) annotatedData.get()).getScores().get(0).getRawScore();
                                    }

                                    // Writes the new total over the top score read above before it
                                    // is submitted.
                                    punteggio_attuale_preso_in_classifica = punteggio_attuale_preso_in_classifica / 2 + punti_da_aggiungere;

                                    submitScore(id_leaderboards, punteggio_attuale_preso_in_classifica);
                                }
                            } catch (Exception e) {
                                //In caso di errore In ogni caso salvo  l'incremento
                                submitScore(id_leaderboards, punti_da_aggiungere);

                                Log.e("RubaMazzetto", "Exception GameHelperManager checkBonusPlayerLeader onResult");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager inizializeScoreNewPlayer");
        }
    }


    public boolean isMatchStarted() {
        return matchStarted;
    }

    public boolean canRetryPendingAction() {
        // True only while signed out with a leaderboard sync (1) or the multiplayer request (2)
        // waiting. resetPendingActionIfIdle leaves exactly these two values untouched.
        return (!this.isSignedIn() && (pendingAction == 1 || pendingAction == 2));
    }

    public boolean isSignedIn() {
        // Without any activity there is no context to query, so the user counts as signed out.
        if (getActivity() == null) {
            return false;
        }
        // Relies on GoogleSignIn's cached last account, not on signedInAccount, so it also holds
        // true before onConnected has run in this process.
        return GoogleSignIn.getLastSignedInAccount(getActivity()) != null;
    }

    /**
     * Reads the level points from the "livelloDiGioco" snapshot and hands them to LevelManager.
     * Everything after the open request runs asynchronously.
     */
    public final void loadLivelloSnapshot() {
        try {
            if (getActivity() == null || GoogleSignIn.getLastSignedInAccount(getActivity()) == null)
                return;

            SnapshotsClient snapshotsClient = Games.getSnapshotsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));

            if (snapshotsClient == null)
                return;

            int conflictPolicy = 3;
            // The open call carries conflictPolicy as a third argument; the save methods open
            // without one.
            snapshotsClient.open("livelloDiGioco", true, conflictPolicy)
                    .addOnFailureListener(new OnFailureListener() {

                                @Override
                                public void onFailure(Exception exception) {
                                    DebugLog.log("GoogleGameManager loadLivelloSnapshot onFailure");
                                    Log.e(notificationTag, "Error while opening Snapshot.", exception);
                                    // On an open failure, the profile view is made visible so the
                                    // screen does not wait on the cloud value.
                                    if (getActivity() != null )
                                        getActivity().setUserProfileVisible(true, "GoogleGameManager loadLivelloSnapshot onFailure");
                                }
                            }
                    ).continueWith(new Continuation() {
                @Override
                public byte[] then(Task task) {
                    try {
                        if (task != null && task.getResult() != null) {
                            Snapshot snapshot = (Snapshot) ((SnapshotsClient.DataOrConflict) task.getResult()).getData();
                            if (snapshot == null)
                                return null;
                            byte[] bytes = snapshot.getSnapshotContents().readFully();
                            // Closes the snapshot without writing, which releases it once its
                            // bytes have been read.
                            snapshotsClient.discardAndClose(snapshot);
                            return bytes;
                        }
                    } catch (Exception e) {
                        Log.e("RubaMazzetto", "Exception GoogleGameManager executeLivelloGameSaving");
                        e.printStackTrace();
                    }

                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    DebugLog.log("GoogleGameManager loadSnapshot bytes: " + bytes);
                    long valoreLong = 0;
                    // Null or empty content leaves valoreLong at 0, and LevelManager is not
                    // updated at all.
                    if (bytes != null && (bytes.length > 0)) {

                        String valoreString = new String(bytes);
                        DebugLog.log("GoogleGameManager loadLivelloSnapshot valoreString: *" + valoreString + "*");
                        if (!valoreString.equals("")) {

                            try {
                                // The content is parsed as decimal text. For example, bytes
                                // spelling "1250" give 1250 points. Text that is not a number
                                // throws, and the catch leaves LevelManager unchanged.
                                valoreLong = Long.parseLong(valoreString);
                                LevelManager.getInstance().setPointsFromCloud(valoreLong);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    DebugLog.log("GoogleGameManager loadLivelloSnapshot valoreLong: " + valoreLong);
                }
            });

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager loadLivelloSnapshot");
            e.printStackTrace();
        }
    }

    /**
     * Reads the "statistics" snapshot as text and passes it to StatisticsManager. Unlike the level
     * load, it has no null check on the client and no profile action on failure.
     */
    public final void loadStatisticsSnapshot() {

        try {
            if (getActivity() == null || GoogleSignIn.getLastSignedInAccount(getActivity()) == null)
                return;

            SnapshotsClient snapshotsClient = Games.getSnapshotsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));

            int conflictPolicy = 3;
            snapshotsClient.open("statistics", true, conflictPolicy)
                    .addOnFailureListener(new OnFailureListener() {

                                @Override
                                public void onFailure(Exception exception) {
                                    DebugLog.log("GoogleGameManager loadStatisticheSnapshot onFailure");
                                    Log.e(notificationTag, "Error while opening Snapshot.", exception);

                                }
                            }
                    ).continueWith(new Continuation() {
                @Override
                public byte[]  then(Task task) {

                    // getResult sits outside any try here. A failed open makes it throw from
                    // then(), which fails the continued task, so the success listener does not
                    // run.
                    if (task != null && task.getResult() != null) {
                        Snapshot snapshot = (Snapshot) ((SnapshotsClient.DataOrConflict) task.getResult()).getData();
                        if (snapshot == null)
                            return null;
                        try {
                            byte[] bytes = snapshot.getSnapshotContents().readFully();
                            snapshotsClient.discardAndClose(snapshot);
                            return bytes;
                        } catch (IOException e) {
                            // A read error yields null, which the success listener turns into an
                            // empty string.
                            Log.e(notificationTag, "Error while reading Snapshot.", e);
                            DebugLog.log("GoogleGameManager loadStatisticheSnapshot continueWith null");
                            return null;
                        }
                    }
                    return null;
                }
            }).addOnSuccessListener(new  OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess( byte[] bytes) {
                    try {
                        DebugLog.log("GoogleGameManager loadStatisticheSnapshot bytes: " + bytes);
                        // Null or empty content is passed on as "", so loadFromCloud always
                        // receives a string.
                        String statisticheStirngJson = "";
                        if (bytes != null && (bytes.length > 0))
                            statisticheStirngJson = new String(bytes);

                        DebugLog.log("GoogleGameManager loadStatisticheSnapshot statisticheString: " + statisticheStirngJson);
                        // The application context is used here, so the load does not depend on an
                        // activity being available.
                        StatisticsManager.getInstance().loadFromCloud(CustomApplication.getAppContext(), statisticheStirngJson);
                    } catch (Exception e) {
                        Log.e("RubaMazzetto", "Exception GoogleGameManager loadStatisticheSnapshot addOnSuccessListener");
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager loadStatisticheSnapshot");
            e.printStackTrace();
        }

    }

    /**
     * Handles one "key=value" message. The key picks the action and the value carries its data.
     * Empty input, a missing '=' or an empty key are ignored, and so is any key not listed below.
     */
    public final void handleManagerProperty(String info)
    {
        if ( info == null || info.trim().equals(""))
            return;

        info = info.trim();

        DebugLog.log("GameHelper onRealMessageReceived managerProperty info: " + info);


        // The split is at the first '=', so the value may contain '='. For example, "g=a=b" gives
        // key "g" and value "a=b".
        int pos = info.indexOf("=");
        if(pos<0)
            return;

        String information = info.substring(0, pos );
        // substring never returns null, so only the empty-key check has any effect.
        if ( information == null  || information.trim().equals(""))
            return;

        information = information.trim();
        String property = info.substring(pos+ "=".length() );
        if ( property != null )
            property = property.trim();

        DebugLog.log("GameHelper onRealMessageReceived managerProperty property: " + information);
        DebugLog.log("GameHelper onRealMessageReceived managerProperty values: " + property);

        // These defaults apply to any field that a "b" message leaves out; for example, "b=1"
        // keeps suit 100 and value 0.
        byte cardSuit = 100, cardValue = 0, modeCarta = 1;
        switch( information )
        {
            case "a":
                // Both an activity and a non-empty deck type are required before the game is
                // started.
                if ( getActivity() == null)
                    break;
                if ( property == null || property.trim().equals("") )
                    break;

                refreshPhotoOpponent();
                getActivity().startGameWithDeckType( property );
                break;
            case "b":
                // A played card marks the match as not started, and the current level data becomes
                // the data to replay.
                setMatchStarted(false);
                pendingLivelloData = livelloData;

                int m=0;
                // Tokens are taken in order as mode, suit and value, and any further tokens are
                // ignored. Example: "b=1_2_7" gives mode 1, suit 2 and value 7. A token that is
                // not a number in -128..127 makes Byte.parseByte throw out of this method, after
                // the two assignments above have run.
                StringTokenizer st = new StringTokenizer(info.substring( pos+ "=".length() ), "_");
                while ( st.hasMoreElements() ){
                    String parola = (String)st.nextElement();
                    DebugLog.log("GameHelper onRealMessageReceived managerProperty CARD_SELECTED_MESSAGE_TYPE token: " + parola);

                    switch(m)
                    {
                        case 0:
                            modeCarta= Byte.parseByte( parola );
                            break;
                        case 1:
                            cardSuit=Byte.parseByte( parola );
                            break;
                        case 2:
                            cardValue=Byte.parseByte( parola );
                            break;
                    }

                    m++;

                }

                // Without an activity, the card is neither applied to the game nor drawn.
                if(getActivity()!=null) {
                    GameManager.getInstance().playTopCard( cardSuit, cardValue, modeCarta);
                    getActivity().refreshBoardFromGame();
                }
                break;

            // The seed of the shared deal, sent by the starting side before "a".
            case "d":
                GameManager.getInstance().setSeedMultiplayer(property);
                break;

            case "c":
                // Marks the match as started again and redraws the board.
                setMatchStarted(true);
                if(getActivity()!=null) {
                    getActivity().refreshBoardOnReturn();
                }
                break;

            case "e":
                // Clears the pending replay data, the selected card and the level data together.
                clearMultiplayerData();
                clearLivelloData();
                break;

            case "f":
                // Compares the ids as strings. If each side receives the other's id, only the side
                // whose own id sorts lower starts the new game. Example: a peer id "B" against an
                // own id "A" gives "B".compareTo("A") > 0, so this side starts; an equal or lower
                // peer id does nothing.
                if ( property != null && !property.equals("") && property.compareTo( getIdWhoMasterSlave().trim() ) > 0 )
                {
                    refreshPhotoOpponent();
                    if(getActivity()!=null) {
                        getActivity().startNewGame();
                    }
                }
                break;

            case "g":

                DebugLog.log("GameHelperManager managerProperty NAME_USER_MESSAGE_TYPE values: " + property);
                // The value is stored untrimmed of length; getOpponentName shortens it when it is
                // read.
                setOpponentName( property );
                break;

        }

    }

    /**
     * Processes a received message: a single property or several separated by '|'.
     */
    public final synchronized void onRealMessageReceived( byte[] buf) {

        // A null or empty buffer is ignored.
        if( buf == null || buf.length == 0 )
            return;

        // Decodes the bytes with the platform default charset.
        String s = new String(buf);

        if ( s.trim().equals("") )
            return;

        s = s.trim();

        // A single message goes straight through. Otherwise each part between '|' signs is handled
        // in order. StringTokenizer skips empty parts, so "c=||e=" gives two calls and "g=P2|d=17"
        // gives two calls. handleManagerProperty trims each part again.
        if ( s.indexOf("|") < 0 )
        {
            handleManagerProperty(s);
        }
        else
        {
            StringTokenizer st2 = new StringTokenizer(s, "|");
            while ( st2.hasMoreElements() ) {
                String parola2 = (String)st2.nextElement();
                handleManagerProperty( parola2 );
            }
        }

    }


    /**
     * Handles the sign-in screen's result. Only request code 9001, the one startSignIn launches
     * with, is acted on; other codes pass through without effect.
     */
    public void onActivityResult(int request, int response, Intent data) {
        try {
            DebugLog.log("GoogleGameManager onActivityResult requestCode: " + request);
            switch(request) {
                case 9001:
                    // A successful result carries the account into onConnected, which loads the
                    // cloud data and resumes the pending action.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result != null && result.isSuccess()) {
                        onConnected(result.getSignInAccount());
                    } else {
                        // The field, not getActivity, decides the failure path: with an activity
                        // stored, popup 38 is shown. The dialog below appears only when the field
                        // is null.
                        if (activity != null) {
                            activity.showPopup(38);
                        } else {
                            // A null result or an empty status message falls back to the string
                            // resource for other sign-in errors.
                            String message = result == null ? null : result.getStatus().getStatusMessage();
                            if (message == null || message.isEmpty()) {
                                message = getActivity().getString(R.string.signin_other_error);
                            }
                            new AlertDialog.Builder(getActivity()).setMessage(message)
                                    .setNeutralButton(android.R.string.ok, null).show();
                        }
                        DebugLog.log("GoogleGameManager onActivityResult RC_SIGN_IN not success");
                    }

                    break;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a sign-in succeeds, both interactive and silent. A null account returns at once,
     * so no state changes.
     */
    public final void onConnected(
                                      GoogleSignInAccount googleSignInAccount) {

        if (googleSignInAccount == null)
            return;

        try {
            DebugLog.log("GoogleGameManager onConnected(): connected to Google APIs mSignedInAccount != googleSignInAccount : " + (signedInAccount != googleSignInAccount));

            // The account is stored before anything else, so the loads below run with the new
            // account.
            signedInAccount = googleSignInAccount;
            try {
                // Statistics are fetched from the cloud only while StatisticsManager is not marked
                // as cloud-loaded; signOut clears that mark.
                if (!StatisticsManager.getInstance().isFromCloud())
                    loadStatisticsSnapshot();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Games.getPlayersClient( getActivity(), googleSignInAccount)
                    .getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            // Order matters. setInfoUser starts filling the user fields.
                            // checkActionLeaderboard then handles 0 or 1 and resets pendingAction
                            // to -1. checkActionProfile only reacts to 3, so an action meant for
                            // one of them never runs in the other.
                            setInfoUser("onConnected");
                            checkActionLeaderboard();
                            checkActionProfile();
                            DebugLog.log("GoogleGameManager onConnected displayName " + player.getDisplayName());
                        }
                    })
                    .addOnFailureListener(errorListener("There was a problem getting the player id!"));


        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDisconnected() {
        DebugLog.log("GoogleGameManager onDisconnected()");
    }

    public void onConnectionFailed() {
    }

    public void refreshPhotoOpponent(){
        try {

            // Returns early while GameManager is restoring a game; a thrown exception is only
            // logged.
            if (GameManager.getInstance().isRestoring())
                return;
        }
        catch (Exception e )
        {
            Log.e("RubaMazzetto","GoogleGameManager refreshPhotoOpponent Exception");
            e.printStackTrace();
        }

        return;
    }

    public void resetPendingActionIfIdle() {
        // Clears only the leaderboard display (0) and profile (3) requests. 1 and 2 stay, so
        // canRetryPendingAction can still report them.
        if (pendingAction == 0 || pendingAction == 3) {
            pendingAction = -1;
        }
    }

    public void clearMultiplayerData() {
        // Leaves livelloData alone; clearLivelloData clears that separately.
        pendingLivelloData=null;
        selectedCardValue = null;
        selectedCardSuit = null;
    }

    public void clearLivelloData() {
        livelloData = null;
    }

    public final void clearUserData() {
        // After this, the player-id key below is "", so updateLeaderboards starts from a saved
        // total of 0 until the next submit stores an id again.
        idWhoMasterSlave = "";
        nameUserPlayer = "";
        displayNameUserPlayer = "";
        uriPhotoUserPlayer = null;
        opponentName = "";

        // commit writes the preference changes synchronously before the method returns.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());
        preferences.edit()
                .putInt("CONT_PUNTI_CLASSIFICA", 0) //contatore punti classifica
                .putInt("last_increment_score_leaderboard", 0)
                .putLong("last_submit_score_leaderboard", 0)
                .putString("id_player_last_submit_score_leaderboard", "")
                .commit();

    }

    /**
     * Sends the encoded start message to the opponent through the room.
     */
    public void onStatisticsLoaded(byte[] statsBytes) {
        // Without an activity, the bytes are dropped and nothing is sent.
        if (getActivity() != null)
            getActivity().sendRoomMessage(statsBytes);
    }

    /**
     * Fills idWhoMasterSlave, nameUserPlayer, displayNameUserPlayer and uriPhotoUserPlayer from
     * the current Play Games player. Each empty field gets its own getCurrentPlayer request. The
     * callbacks run after this method returns, so synchronized covers issuing the requests only,
     * not storing the answers.
     */
    public synchronized void setInfoUser(String sorgente)
    {
        try {
            // Without an activity, no client can be built, so no field is requested.
            if (getActivity() == null)
                return;

            DebugLog.log("GoogleGameManager setInfoUser sorgente: " + sorgente);

            // Each value is requested from the Google services only while it is still empty
            if (idWhoMasterSlave == null || idWhoMasterSlave.trim().equals("")) {

                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());

                if( account != null) {
                    PlayersClient playersClient = Games.getPlayersClient(getActivity(),account);

                    if( playersClient != null ) {
                        playersClient
                                .getCurrentPlayer()
                                .addOnSuccessListener(new OnSuccessListener<Player>() {
                                    @Override
                                    public void onSuccess(Player player) {
                                        if (player != null && player.getPlayerId() != null) {
                                            // The id arrives first in its own callback, so the
                                            // level snapshot is loaded only once a player id
                                            // exists, and only if LevelManager has not already
                                            // taken its points from the cloud.
                                            idWhoMasterSlave = player.getPlayerId();

                                            if (!LevelManager.getInstance().isFromCloud())
                                                loadLivelloSnapshot();


                                            DebugLog.log("GoogleGameManager setInfoUser idWhoMasterSlave: " + idWhoMasterSlave);
                                        }

                                    }
                                });

                    }
                }
            }

            DebugLog.log("GoogleGameManager setInfoUser 1 idWhoMasterSlave: " + idWhoMasterSlave);

            if (nameUserPlayer == null || nameUserPlayer.trim().equals(""))
            {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());

                if( account != null) {
                    DebugLog.log("GoogleGameManager setInfoUser nameUserPlayer googleSignInAccount isExpired? " + account.isExpired());
                    PlayersClient playersClient = Games.getPlayersClient( getActivity(), account );

                    if( playersClient != null )
                    {
                        playersClient
                                .getCurrentPlayer()
                                .addOnSuccessListener(new OnSuccessListener<Player>() {
                                    @Override
                                    public void onSuccess(Player player) {
                                        // The "..." placeholder makes the field non-empty even
                                        // when the player has no name, so later calls stop
                                        // requesting it.
                                        nameUserPlayer = "...";
                                        if (player != null && player.getName() != null && !player.getName().trim().equals(""))
                                            nameUserPlayer = trimNameUser(player.getName().trim());

                                        if(getActivity() != null) {
                                            getActivity().setUserNameView(GoogleGameManager.this.nameUserPlayer);
                                            getActivity().dismissWaitDialog();
                                        }
                                    }
                                });

                    }
                }

            }

            if (displayNameUserPlayer == null || displayNameUserPlayer.trim().equals("") )
            {

                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());

                if( account != null) {
                    DebugLog.log("GoogleGameManager setInfoUser displayNameUserPlayer googleSignInAccount isExpired? " + account.isExpired());
                    PlayersClient playersClient = Games.getPlayersClient( getActivity(), account );

                    if( playersClient != null )
                    {
                        playersClient
                                .getCurrentPlayer()
                                .addOnSuccessListener(new OnSuccessListener<Player>() {
                                    @Override
                                    public void onSuccess(Player player) {

                                        // A blank display name is not stored, so every later call
                                        // requests it again until a non-blank one arrives.
                                        if( player != null && (player.getDisplayName() != null) && (!player.getDisplayName().trim().equals("")) ) {
                                            displayNameUserPlayer = player.getDisplayName().trim();
                                            DebugLog.log("GoogleGameManager setInfoUser displayNameUserPlayer? " + displayNameUserPlayer );

                                            if(getActivity() != null)
                                                getActivity().dismissWaitDialog();
                                        }
                                    }
                                });

                    }
                }

            }


            if (uriPhotoUserPlayer == null)
            {

                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());

                if( account != null) {
                    PlayersClient playersClient = Games.getPlayersClient( getActivity(), account);

                    if( playersClient != null ) {

                        playersClient
                                .getCurrentPlayer()
                                .addOnSuccessListener(new OnSuccessListener<Player>() {
                                    @Override
                                    public void onSuccess(Player player) {
                                        if( player != null && player.getIconImageUri() != null) {

                                            // The URI is stored only when Play Games supplies one;
                                            // otherwise later calls keep asking for it.
                                            uriPhotoUserPlayer = player.getIconImageUri();

                                            if (getActivity() != null)
                                                getActivity().setUserPhoto(uriPhotoUserPlayer);

                                            DebugLog.log("GoogleGameManager setInfoUser uriPhotoUserPlayer: " + uriPhotoUserPlayer);
                                        }

                                    }
                                });

                    }
                }

            }

        }
        catch(Exception e ){
            Log.e("RubaMazzetto","Exception GoogleGameManager setInfoUser");
            e.printStackTrace();

        }
    }

    public void setOpponentName(String opponentName) {
        // Stored as given; getOpponentName applies trimNameUser when reading it.
        this.opponentName = opponentName;
    }

    public void setMatchStarted(boolean b) {
        matchStarted = b;
    }

    public synchronized void setCancelled(boolean cancelled, String sorgente) {
        // Only the flag is stored; cancelGame resets it to false.
        this.cancelled = cancelled;
    }

    /**
     * When signed in, it opens the Play Games screen listing all leaderboards. Otherwise it
     * records 0 and starts sign-in, so checkActionLeaderboard syncs and then calls back here after
     * onConnected.
     */
    public void showLeaderboard() {

            if (isSignedIn()) {
                // Clears any earlier pending action, because the request is being served now.
                pendingAction = -1;

                Games.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()) )
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener( new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                if (activity != null) {
                                    // Both popups are closed before the leaderboard screen opens
                                    // over them.
                                    activity.hidePopup(39);
                                    activity.hidePopup(40);
                                }

                                // Request code 9004 is the same code closeLeaderboardActivity uses
                                // to finish this screen.
                                getActivity().startActivityForResult(intent, 9004);
                            }
                        } )
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (activity != null) {
                                    // Popup 40 is shown only when the stored activity field is
                                    // set.
                                    activity.showPopup(40);
                                }
                            }
                        } );

            } else {
                pendingAction = 0;
                startSignIn(false);
            }
    }

    public void showProfile() {

        try {
            if (isSignedIn()) {
                // When signed in, popup 28 opens at once. Otherwise 3 is recorded, and
                // checkActionProfile opens the popup after sign-in.
                if (getActivity() != null)
                    getActivity().showPopup(28);
            } else {
                DebugLog.log("GoogleGameManager showProfiloUtente isSignedIn(): false");
                pendingAction = 3;
                startSignIn(false);
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }

    }

    public void signInSilently(){
        DebugLog.log("GoogleGameManager signInSilently()");

        // On success the signed-in account is handled as a connection, otherwise as a disconnection.
        signInClient.silentSignIn()
                .addOnCompleteListener( getActivity(),new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DebugLog.log("GoogleGameManager signInSilently(): success");
                            onConnected((GoogleSignInAccount) task.getResult());
                        } else {
                            DebugLog.log("GoogleGameManager signInSilently(): failure" + task.getException());
                            onDisconnected();
                        }
                    }
                } );
    }

    public void signOut() {
        DebugLog.log("signOut()");
        // User fields and saved-score preferences are cleared before the network sign-out, so
        // nothing from this account carries over into the next one.
        clearUserData();
        // Dropping both cloud flags makes the next onConnected and setInfoUser fetch statistics
        // and level points from the cloud again.
        LevelManager.getInstance().setFromCloud(false);
        StatisticsManager.getInstance().setFromCloud(false);
        signInClient.signOut().addOnCompleteListener( getActivity(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if( task.isSuccessful()) {
                    DebugLog.log("GoogleGameManager signOut(): success");
                }
                // onDisconnected runs whether the sign-out task succeeded or not.
                onDisconnected();
            }
        } );

    }

    public void onResumed(){
    }

    public void startSignIn(boolean autoMatch) {
        // The only difference between the branches is that autoMatch first discards any pending
        // action; both launch the sign-in screen with request code 9001.
        if (autoMatch) {
            this.pendingAction = -1;
            getActivity().startActivityForResult(signInClient.getSignInIntent(), 9001);
        } else {
            getActivity().startActivityForResult(signInClient.getSignInIntent(), 9001);
        }
    }

    public void onStop() {
        DebugLog.log("GameHelperManager onStop");

        // While a game is being restored, stopping pauses the game and shows a prompt.
        if( GameManager.getInstance().isRestoring() && getActivity() != null )
            getActivity().pauseGameAndPrompt();
    }

    /**
     * Submits the total to the leaderboard without waiting for the result. It then writes the
     * preferences that updateLeaderboards reads next time: counter and increment set to 0, plus
     * the total, the leaderboard resource id and the player id. The preferences are written even
     * if the submit later fails.
     */
    public final void submitScore(final int id_leaderboards, final long punteggio) {

        try {
            if (!isSignedIn()) {
                // When signed out, nothing is submitted and 1 is recorded so the sync reruns after
                // sign-in.
                pendingAction = 1;
                return;
            }

            Games.getLeaderboardsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()) )
                    .submitScore( getActivity().getString(id_leaderboards), punteggio);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());
            preferences.edit()
                    .putInt("CONT_PUNTI_CLASSIFICA", 0) //contatore punti classifica
                    .putInt("last_increment_score_leaderboard", 0) //Last incremento
                    .putLong("last_submit_score_leaderboard", punteggio) //Last punteggio inserito in Leaderboards
                    .putInt("last_id_leaderboard", id_leaderboards)//Last id_leaderboards a cui è stato l'aggiunto il punteggio
                    .putString("id_player_last_submit_score_leaderboard", getIdWhoMasterSlave() ) //Last idPlayerGoogle a cui sono stato agiunti i punti in leaderboards
                    .commit();
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager submitScore");
        }
    }

    /**
     * Same flow as submitScore, but with the "leader_" keys, so the two leaderboards keep separate
     * totals and increments.
     */
    public final void submitScoreLeader(final int id_leaderboards, final long punteggio) {

        try {
            if (!isSignedIn()) {
                pendingAction = 1;
                return;
            }

            Games.getLeaderboardsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()) )
                    .submitScore( getActivity().getString(id_leaderboards), punteggio);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());
            preferences.edit()
                    .putInt("CONT_PUNTI_CLASSIFICA_LEADER", 0) //contatore punti classifica
                    .putInt("leader_last_increment_score_leaderboard", 0) //Last incremento
                    .putLong("leader_last_submit_score_leaderboard", punteggio) //Last punteggio inserito in Leaderboards
                    .putInt("leader_last_id_leaderboard", id_leaderboards)//Last id_leaderboards a cui è stato l'aggiunto il punteggio
                    .putString("leader_id_player_last_submit_score_leaderboard", getIdWhoMasterSlave() ) //Last idPlayerGoogle a cui sono stato agiunti i punti in leaderboards
                    .commit();
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager submitScoreLeader");
        }
    }


    public boolean isOfflineMode() {
        // Always false, so callers treat the game as online.
        return false;
    }

    public synchronized boolean processPendingLivello() {

        // Replays the stored data as if it had just arrived. Both methods are synchronized on this
        // object, so the replay cannot interleave with a message being received.
        onRealMessageReceived(this.pendingLivelloData);

        // The check runs after the replay. Replayed data containing an "e" message clears
        // pendingLivelloData, so the result is then false.
        return pendingLivelloData != null && pendingLivelloData.length != 0 ;
    }

    public synchronized void cancelGame(boolean isFirstPlayer) {

        try {
            // Leaving a canceled game also ends any restore in progress, so onStop will no longer
            // pause it.
            if ( GameManager.getInstance().isRestoring() )
                GameManager.getInstance().setRestoring(false);

            livelloData = null;
            clearMultiplayerData();
            this.statisticsData = null;
            this.gameCounter = 0;
            this.gameInProgress = false;
            this.setCancelled(false, "CANCEL_GAME");
            // Null rather than "": getOpponentName passes it through trimNameUser, which returns
            // null unchanged.
            this.opponentName = null;

        }
        catch (Exception e )
        {
            Log.e("RubaMazzetto","GoogleGameManager cancelGame Exception");
            e.printStackTrace();
        }

    }

    public void updateLeaderboards() {
        try {
            // Syncs both leaderboards from the stored preferences. A saved total is reused only
            // when it was stored for the current player id and the same leaderboard id. Example:
            // stored id equals idWhoMasterSlave, stored score 400, stored leaderboard matches, so
            // 400 is passed on; a different player or leaderboard passes 0.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());

            // ### Prendo i punti precedenti dall'ultimo inserimento
            long punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google = 0;
            String last_id_player_last_submit_score_leaderboard = preferences.getString("id_player_last_submit_score_leaderboard", ""); //idPlayer_last_submit_score_leaderboard
            // An empty stored id, set by clearUserData or on first run, keeps the saved total at
            // 0.
            if (!last_id_player_last_submit_score_leaderboard.equals("")) {
                if (last_id_player_last_submit_score_leaderboard.equals(getIdWhoMasterSlave())) {
                    punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google = preferences.getLong("last_submit_score_leaderboard", 0); //last_submit_score_leaderboard
                }
            }

            // The stored value is the resource id that submitScore recorded. -1 when absent never
            // equals a real id, so it forces 0.
            int last_id_leaderboards = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("last_id_leaderboard", -1);

            if (last_id_leaderboards != LeaderboardManager.getInstance().getLeaderboardId())
                punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google=0;

            // After a submit, submitScore resets "last_increment_score_leaderboard" to 0. The next
            // call then returns early in updateLeaderboard until the increment is raised again.
            updateLeaderboard( LeaderboardManager.getInstance().getLeaderboardId(), preferences.getInt("last_increment_score_leaderboard", 0), punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google );

            // ### Prendo i punti precedenti dall'ultimo inserimento
            long punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google_leader = 0;
            String last_id_player_last_submit_score_leaderboard_leader = preferences.getString("leader_id_player_last_submit_score_leaderboard", ""); //idPlayer_last_submit_score_leaderboard
            if (!last_id_player_last_submit_score_leaderboard_leader.equals("")) {
                if (last_id_player_last_submit_score_leaderboard_leader.equals(getIdWhoMasterSlave())) {
                    punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google_leader = preferences.getLong("leader_last_submit_score_leaderboard", 0); //last_submit_score_leaderboard
                }
            }
            // Same checks for the leader board, using the separate "leader_" keys.
            last_id_leaderboards = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("leader_last_id_leaderboard", -1);

            if (last_id_leaderboards != LeaderboardManager.getInstance().getLeaderLeaderboardId())
                punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google_leader=0;

            // The winner flag comes from preferences and defaults to false, which picks the
            // smaller bonus in checkBonusPlayerLeader.
            updateLeaderboardLeader(LeaderboardManager.getInstance().getLeaderLeaderboardId(), preferences.getInt("leader_last_increment_score_leaderboard", 0), punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google_leader,
                    preferences.getBoolean("leader_match_winner_leaderboard", false));

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager updateLeaderboard()");
        }
    }

    public void closeLeaderboardActivity()
    {
        try
        {
            // With no activity, this call throws, and the catch only prints it.
            getActivity().finishActivity(9004);
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the increment to the higher of the live score and the saved total. Example: live 300,
     * saved 250, increment 20 gives max(300, 250) + 20 = 320. A live score of 0 is treated as a
     * new player and goes to initializeScoreNewPlayer.
     */
    public final void updateLeaderboard(final int id_leaderboards, final int increment_score, final long punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google) {
        // Zero or negative increments return before the sign-in check, so pendingAction is left as
        // it was.
        if (increment_score <= 0) return;

        try {

            if (!isSignedIn()) {
                pendingAction = 1;
                return;
            } else {
                // The sync is running now, so no pending action should repeat it after a later
                // sign-in.
                pendingAction = -1;
            }

            Games.getLeaderboardsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()) )
                    .loadCurrentPlayerLeaderboardScore(CustomApplication.getAppContext().getResources().getString(id_leaderboards), 2, 0)
                    .addOnSuccessListener( getActivity(),
                            new OnSuccessListener<AnnotatedData>() {
                                @Override
                                public void onSuccess(AnnotatedData annotatedData) {

                                    if (annotatedData != null) {
                                        // Raw score 0 is taken to mean no entry yet, so the halved
                                        // top-score path below is used instead.
                                        if (annotatedData.get() != null && ((LeaderboardScore) annotatedData.get()).getRawScore() != 0) {
                                            long punteggio_attuale_preso_in_classifica = ((LeaderboardScore) annotatedData.get()).getRawScore();
                                            long punteggio_totale_da_salvare;
                                            //Prendo il punteggio maggiore
                                            if (punteggio_attuale_preso_in_classifica > punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google)
                                                punteggio_totale_da_salvare = punteggio_attuale_preso_in_classifica;
                                            else
                                                punteggio_totale_da_salvare = punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google;

                                            punteggio_totale_da_salvare += increment_score;
                                            submitScore(id_leaderboards, punteggio_totale_da_salvare);

                                        } else {
                                            //allora è un nuovo player, non ha ancora un punteggio.
                                            initializeScoreNewPlayer(id_leaderboards, increment_score);
                                        }
                                    } else {
                                        // With no data, the saved total plus the increment is
                                        // submitted; for example, 250 + 20 = 270.
                                        submitScore(id_leaderboards, punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google + increment_score);
                                    }
                                }
                            } )
                    .addOnFailureListener( getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed load falls back to the saved total plus the increment, so
                            // the increment is not lost.
                            submitScore(id_leaderboards, punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google + increment_score);
                        }
                    } );


        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager updateLeaderboard");
        }
    }

    public void closeSignInActivity()
    {
        try {
            // Finishes the sign-in screen launched with 9001; without an activity, the exception
            // is only printed.
            getActivity().finishActivity(9001);
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Sync for the leader board. A positive live score goes to checkBonusPlayerLeader with the
     * higher of the live score and the saved total. Otherwise the saved total plus the increment
     * is submitted. Example: live 600, saved 550 passes 600 as the base.
     */
    public final void updateLeaderboardLeader(final int id_leaderboards, final int increment_score, final long punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google, final boolean match_winner) {
        if (increment_score <= 0) return;

        try {

            if (!isSignedIn()) {
                pendingAction = 1;
                return;
            } else {
                pendingAction = -1;
            }


            Games.getLeaderboardsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()) )
                    .loadCurrentPlayerLeaderboardScore(CustomApplication.getAppContext().getResources().getString(id_leaderboards), 2, 0)
                    .addOnSuccessListener( getActivity(),
                            new OnSuccessListener<AnnotatedData>() {
                                @Override
                                public void onSuccess(AnnotatedData annotatedData) {

                                    if (annotatedData != null && annotatedData.get() != null) {

                                        long punteggio_attuale_preso_in_classifica = ((LeaderboardScore) annotatedData.get()).getRawScore();

                                        // A live score of 0 or less falls through to the plain
                                        // submit below, the same as missing data.
                                        if (punteggio_attuale_preso_in_classifica > 0)
                                        {
                                            //Prendo il punteggio maggiore
                                            if (punteggio_attuale_preso_in_classifica > punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google)
                                                checkBonusPlayerLeader( id_leaderboards, increment_score, punteggio_attuale_preso_in_classifica, match_winner);
                                            else
                                                checkBonusPlayerLeader( id_leaderboards, increment_score, punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google, match_winner);

                                            // The bonus path does the submit itself, so this
                                            // return prevents a second submit below.
                                            return;
                                        }
                                    }

                                    // Reached on missing data or a non-positive score. For
                                    // example, saved 0 and increment 15 submit 15.
                                    submitScoreLeader(id_leaderboards, punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google + increment_score);
                                }
                            } )
                    .addOnFailureListener( getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // As in updateLeaderboard, a failed load still submits the saved total
                            // plus the increment.
                            submitScoreLeader(id_leaderboards, punteggio_totale_già_salvato_in_leaderboards_relativi_a_quel_id_google + increment_score);
                        }
                    } );

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager updateLeaderboardLeader");
        }
    }

    // Resumes the leaderboard action that was pending before the sign-in.
    public final void checkActionLeaderboard() {

        try {
            switch (pendingAction) {
                // 0 syncs first so the leaderboard screen opens on updated scores. showLeaderboard
                // then clears pendingAction itself when signed in.
                case 0:
                    updateLeaderboards();

                    showLeaderboard();
                    break;
                case 1:
                    updateLeaderboards();
                    break;
                default:
                    // Any other value, including 2 and 3, is left for another handler.
                    return;
            }

            // Only reached for 0 or 1, so a handled action is not repeated on the next connection.
            pendingAction = -1;
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager checkActionLeaderboardGooglePlayGame");
            e.printStackTrace();
        }
    }

    public final void checkActionProfile() {

        try {
            switch (pendingAction) {
                // The value 3 is not reset here; it stays until resetPendingActionIfIdle or
                // another action replaces it.
                case 3:
                    //Dopo che il login è avvenuto si apre il profilo...
                    if(getActivity()!= null)
                        getActivity().showPopup(28);
            }
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager checkActionpProfiloUtenteGooglePlayGame");
            e.printStackTrace();
        }
    }

    /**
     * Submits the player's leader score plus the larger of the increment and a catch-up bonus. The
     * bonus is a share of the gap to the first positive top score: a quarter for a match winner,
     * an eighth otherwise.
     */
    public final void checkBonusPlayerLeader(final int id_leaderboards, final int increment_score, final long punteggio_attuale_preso_in_classifica, final boolean match_winner) {

        try {
            if (!isSignedIn()) {
                // When signed out, 1 is recorded so the leaderboard sync runs again after sign-in.
                pendingAction = 1;
                return;
            }

            Games.getLeaderboardsClient( getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()) )
                    .loadTopScores( getActivity().getString( id_leaderboards ), 2, 0, 1)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<AnnotatedData>() {
                        @Override
                        public void onSuccess(AnnotatedData annotatedData) {
                            try {
                                if (annotatedData != null) {
                                    boolean trovato = false;
                                    long valore_bonus= increment_score;

                                    // Only the first top score with a positive raw score is used.
                                    // trovato stops the loop right after it is handled.
                                    Iterator iterator = ((LeaderboardsClient.LeaderboardScores) annotatedData.get()).getScores().iterator();
                                    while (!trovato && iterator.hasNext()) {
                                        LeaderboardScore topScore = (LeaderboardScore) iterator.next();
                                        if (topScore != null && topScore.getRawScore() > 0) {

                                            long divisore;
                                            if (match_winner)
                                                divisore = 4;
                                            else
                                                divisore = 8;

                                            // Example: top 1000 and current 600. A winner gets
                                            // (1000 - 600) / 4 = 100, and a non-winner gets 400 /
                                            // 8 = 50. When the player holds the top score, the gap
                                            // is 0, so the bonus is 0.
                                            long bonus = ( topScore.getRawScore() - punteggio_attuale_preso_in_classifica ) / divisore;

                                            // The bonus is used only if it beats the increment without passing the first score
                                            if (bonus > 0 && increment_score < bonus && punteggio_attuale_preso_in_classifica + bonus < topScore.getRawScore())
                                                valore_bonus = bonus;

                                            // Continuing the example with increment 20: 20 < 100
                                            // and 600 + 100 = 700 < 1000, so 700 is submitted. An
                                            // increment of 120 would beat the bonus, so 720 would
                                            // be submitted instead.
                                            submitScoreLeader(id_leaderboards, punteggio_attuale_preso_in_classifica + valore_bonus);
                                            trovato = true;
                                        }
                                    }

                                    if ( trovato)
                                        return;

                                    // No positive top score was found, so the plain increment is
                                    // added; for example, 600 + 20 = 620.
                                    submitScoreLeader(id_leaderboards, punteggio_attuale_preso_in_classifica + increment_score);
                                }
                                else
                                    submitScoreLeader(id_leaderboards, punteggio_attuale_preso_in_classifica + increment_score);
                            }
                            catch (Exception e )
                            {
                                //In caso di errore In ogni caso salvo  l'incremento
                                submitScoreLeader(id_leaderboards, increment_score);
                                Log.e("RubaMazzetto", "Exception GameHelperManager checkBonusPlayerLeader onResult");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception GoogleGameManager checkBonusPlayerLeader");
        }
    }
}

/*
 * Runs the main menu and the play loop between the board and GameManager. onCreate measures the
 * screen, loads the card images, restores any saved game and signs in silently. The board then
 * calls setTurnResult, animatePlay and resumeGame, which step GameManager and pass each move to
 * BoardGameFragment to animate. In a match, plays, turn handovers and leaving travel as
 * DataEncoder messages over the room that showSignInDialog opens. boardFragment is non-null only
 * while the board is the screen shown, and the game is written to preferences on every pause.
 */
package it.dt.rubamazzetto.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.tasks.OnSuccessListener;

import it.dt.rubamazzetto.ui.fragment.BoardGameFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CardDeckLoader;
import unnamed.DataEncoder;
import unnamed.DebugLog;
import unnamed.GameCallback;
import unnamed.GameManager;
import unnamed.GoogleGameManager;
import unnamed.LayoutMetrics;
import unnamed.LevelManager;
import unnamed.LoadingDialog;
import unnamed.ScoreDetailsFragment;
import unnamed.StatisticsManager;
import unnamed.SummaryScoreFragment;

/**
 * The main menu and the host of the game screens: it runs the game loop between the board and
 * GameManager, saves and restores the game, and joins the Google Play Games jobs to the screens.
 * Player 0 is Android or the remote opponent, player 1 the user.
 */
public class MainActivity extends FragmentActivity implements GameCallback, View.OnClickListener {

    /**
     * Null whenever the menu or another fragment is shown, because showFragment and showMenu clear
     * it and only showBoard sets it; most board calls check it first.
     */
    public BoardGameFragment boardFragment;
    public View menuLayout;
    public View profileLayout;
    public TextView userNameView;
    public TextView userLevelView;
    public ImageView userPhotoView;
    /**
     * Kept so the board can read the photo through getUserPhotoUri after it has been set here.
     */
    public Uri userPhotoUri;
    /**
     * Shown while a room is being created; startNewGame and startGameWithDeckType dismiss it when
     * a game starts.
     */
    public LoadingDialog waitDialog;
    /**
     * Open dialogs keyed by popup code, at most one per code, so that hidePopup can close one and
     * refreshLevel can rewrite the profile popup in place.
     */
    public final Map<Integer, AlertDialog> popups = new HashMap<>();
    /**
     * True between onResume and onPause.
     */
    public boolean inForeground = false;
    /** Set while the user's turn waits for the opponent to hand it over with "c". */
    public boolean waitingForOpponent = false;
    /**
     * Both room fields are set while a room is open and cleared by leaveRoom; sendRoomMessage
     * sends nothing while either is null.
     */
    public RealTimeMultiplayerClient roomClient;
    public String roomId;
    /**
     * Created lazily in onResume, paused in onPause and released in onDestroy.
     */
    public MediaPlayer musicPlayer;
    /**
     * Created on the first tone and released in onDestroy.
     */
    public ToneGenerator toneGenerator;

    /**
     * The play just made, read from the trick: who played, the card played, the cards it took
     * and, for a stolen pile, that pile's top card.
     */
    public class CardGameState {
        public final byte turnIndex;
        public final BoardGameFragment.CardView topCard;
        public final List<BoardGameFragment.CardView> tableCards = new ArrayList<>();
        public final BoardGameFragment.CardView selectedCard;

        /**
         * Reads the trick when it is built, so it must be created after the play has been made in
         * GameManager. The turn index is passed in because resumeGame's final sweep uses the last
         * capturing player, not the trick owner.
         */
        public CardGameState(byte turnIndex) {
            GameManager.Trick trick = GameManager.getInstance().getStateGame().getTrickState();
            this.turnIndex = turnIndex;
            // A missing lead or second card gives a null view, since cardView maps null to null.
            this.topCard = cardView(trick.getLeadCard());
            for (Object card : trick.getCapturedCards())
                tableCards.add(cardView((GameManager.Card) card));
            this.selectedCard = cardView(trick.getSecondCard());
        }

        public byte getTurnIndex() {
            return turnIndex;
        }

        public BoardGameFragment.CardView getTopCard() {
            return topCard;
        }

        public List<BoardGameFragment.CardView> getTableCards() {
            return tableCards;
        }

        public BoardGameFragment.CardView getSelectedCard() {
            return selectedCard;
        }
    }

    /**
     * Looks the view up by suit and value, so boardFragment must be set whenever the card is not
     * null.
     */
    public BoardGameFragment.CardView cardView(GameManager.Card card) {
        return card == null ? null : boardFragment.getCardView(card.getSuit(), card.getValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens are rebuilt from the saved game, not from saved fragments.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        ((CustomApplication) getApplication()).setMainActivity(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer side is always passed first, so the measures are the same in either
        // orientation; a 1080 by 1920 screen gives 1920 and 1080.
        LayoutMetrics.measure(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
        // Must come after the measuring, because every bitmap is scaled to the card size that
        // LayoutMetrics computes.
        CardDeckLoader.loadCards();

        menuLayout = findViewById(R.id.menuLayout);
        profileLayout = findViewById(R.id.profileMenuLayout);
        userNameView = (TextView) findViewById(R.id.nameUserMenuTextView);
        userLevelView = (TextView) findViewById(R.id.levelUserMenuTextView);
        userPhotoView = (ImageView) findViewById(R.id.photoUserMenuImageView);
        for (int id : new int[] {R.id.newGameMenuButton, R.id.multiplayerMenuButton, R.id.leaderboardMenuButton, R.id.profileMenuButton, R.id.settingsMenuButton, R.id.privacyMenuButton, R.id.privacyAdvertisementMenuButton})
            findViewById(id).setOnClickListener(this);

        // The Google manager is initialized before the restore and the silent sign-in, and
        // updateUI runs last, once the sign-in state is known.
        GoogleGameManager.getInstance().initialize(this);
        restoreGame();
        GoogleGameManager.getInstance().signInSilently();
        updateUI(true, "MainActivity onCreate");
    }

    @Override
    public void onClick(View v) {
        GoogleGameManager googleGameManager = GoogleGameManager.getInstance();
        int id = v.getId();
        // The room is left first, which clears roomId, so startNewGame deals a single-player game
        // rather than starting a match.
        if (id == R.id.newGameMenuButton) {
            leaveRoom();
            startNewGame();
        } else if (id == R.id.multiplayerMenuButton) {
            googleGameManager.checkMultiplayer();
        } else if (id == R.id.leaderboardMenuButton) {
            // Popup 39 appears only when signed in, and it appears before the leaderboard is
            // requested.
            if (googleGameManager.isSignedIn())
                showPopup(39);
            googleGameManager.showLeaderboard();
        } else if (id == R.id.profileMenuButton) {
            googleGameManager.showProfile();
        } else if (id == R.id.settingsMenuButton) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.privacyMenuButton) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.privacyAdvertisementMenuButton) {
            startActivity(new Intent(this, PrivacyAdvertisementActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        ((CustomApplication) getApplication()).setIdleTimerActive(false);
        // The music loops while the app is in the foreground; onPause stops it.
        if (SettingsActivity.music) {
            if (musicPlayer == null) {
                // MediaPlayer.create returns null when the resource can't be prepared, hence the
                // null checks before looping and starting.
                musicPlayer = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.music));
                if (musicPlayer != null)
                    musicPlayer.setLooping(true);
            }
            if (musicPlayer != null)
                musicPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        if (musicPlayer != null && musicPlayer.isPlaying())
            musicPlayer.pause();
        // Saved on every pause so the game outlives the process; onCreate reads it back through
        // restoreGame.
        saveGame();
        ((CustomApplication) getApplication()).setIdleTimerActive(true);
    }

    @Override
    protected void onDestroy() {
        if (musicPlayer != null)
            musicPlayer.release();
        if (toneGenerator != null)
            toneGenerator.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleGameManager googleGameManager = GoogleGameManager.getInstance();
        googleGameManager.onActivityResult(requestCode, resultCode, data);
        // The menu refreshes only after request code 9001 ends signed in. pendingAction is reset
        // to -1 before checkMultiplayer runs, so the pending request runs once.
        if (requestCode == 9001 && googleGameManager.isSignedIn()) {
            updateUI(true, "MainActivity onActivityResult");
            // Leaderboard and profile resume in onConnected; multiplayer resumes here.
            if (googleGameManager.pendingAction == 2) {
                googleGameManager.pendingAction = -1;
                googleGameManager.checkMultiplayer();
            }
        }
    }

    /**
     * The five GameState strings; they also carry the win counters, level points and statistics.
     */
    public void saveGame() {
        GameManager.GameState state = GameManager.getInstance().getStateGame();
        // commit writes synchronously, so the state is stored before onPause returns.
        getPreferences(MODE_PRIVATE).edit()
                .putString("topCards", state.topCardsJson())
                .putString("tableCards", state.tableCardsJson())
                .putString("stringValues", state.stringValuesJson())
                .putString("booleanValues", state.booleanValuesJson())
                .putString("integerValues", state.integerValuesJson())
                .commit();
    }

    /**
     * Rebuilds the saved game and shows it when a single-player game was left unfinished.
     */
    public void restoreGame() {
        GameManager gameManager = GameManager.getInstance();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // integerValues marks a saved game; with no save, GameManager keeps the state it already
        // has.
        if (preferences.contains("integerValues")) {
            // The restoring flag is on only for the duration of the load.
            gameManager.setRestoring(true);
            gameManager.restoreStateStrings(preferences.getString("topCards", ""), preferences.getString("tableCards", ""),
                    preferences.getString("stringValues", ""), preferences.getString("booleanValues", ""), preferences.getString("integerValues", ""));
            gameManager.setRestoring(false);
        }
        // Runs whether or not a save existed, and reads the level history from whatever state
        // GameManager now holds.
        LevelManager.getInstance().loadPointsMap(gameManager.getStateGame().getString("storico_livello_punti_guadagnati"));
        // Shown once the activity is in the foreground, which the board's "continue" toast needs.
        if (!gameManager.getStateGame().isGameEnded() && !gameManager.isMultiplayer())
            menuLayout.post(() -> showBoard(SettingsActivity.typeCard));
    }

    /**
     * Back on the board keeps the game and shows the menu over it; Back in that menu goes back to
     * the game.
     */
    @Override
    public void onBackPressed() {
        // When there is a back-stack entry, such as the score details, or no board, Back behaves
        // as normal.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || boardFragment == null) {
            super.onBackPressed();
        } else {
            // Toggles the board: a visible board is hidden and the menu shown; a hidden board is
            // shown again and the menu hidden.
            boolean toMenu = !boardFragment.isHidden();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            (toMenu ? transaction.hide(boardFragment) : transaction.show(boardFragment)).commitNowAllowingStateLoss();
            menuLayout.setVisibility(toMenu ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any fragment other than the board clears boardFragment, so board callbacks stop until
     * showBoard runs. waitingForOpponent is cleared because a new screen ends any wait.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment != boardFragment)
            boardFragment = null;
        waitingForOpponent = false;
        // Without a back stack, the top back-stack entry is popped first so the new screen
        // replaces the old one and is committed at once. With a back stack, the commit is
        // deferred.
        if (!addToBackStack)
            getSupportFragmentManager().popBackStackImmediate();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null).commitAllowingStateLoss();
        else
            transaction.commitNowAllowingStateLoss();
        menuLayout.setVisibility(View.GONE);
    }

    public void showBoard(String deck) {
        // The board is always a new fragment, and the deck type goes in as its TIPO_MAZZO_DI_CARTE
        // argument.
        boardFragment = new BoardGameFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TIPO_MAZZO_DI_CARTE", deck);
        boardFragment.setArguments(arguments);
        showFragment(boardFragment, false);
    }

    public void showMenu() {
        // Cleared before the fragment is removed, so nothing reaches the board while it is going
        // away; the profile is then refreshed.
        boardFragment = null;
        getSupportFragmentManager().popBackStackImmediate();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (shown != null)
            getSupportFragmentManager().beginTransaction().remove(shown).commitNowAllowingStateLoss();
        menuLayout.setVisibility(View.VISIBLE);
        updateUI(true, "MainActivity showMenu");
    }

    /**
     * A new single-player game, or, with a room open, the start of a match as its starting side.
     */
    public void startNewGame() {
        GameManager gameManager = GameManager.getInstance();
        // An open room means a match: this side is marked as the starting side and the
        // match-started flag is cleared.
        if (roomId != null) {
            GoogleGameManager.getInstance().setMatchStarted(false);
            gameManager.setStarting(true);
            gameManager.startMultiplayerGame(GoogleGameManager.getInstance().opponentName);
        } else {
            gameManager.startNewGame("");
        }
        dismissWaitDialog();
        showBoard(SettingsActivity.typeCard);
    }

    /**
     * The other side of a match: the deal comes from the seed that "d" brought.
     */
    public void startGameWithDeckType(String deck) {
        // Mirrors the room branch of startNewGame, but this side is not the starting side and the
        // board uses the deck passed in, not the deck from the settings.
        GameManager gameManager = GameManager.getInstance();
        GoogleGameManager.getInstance().setMatchStarted(false);
        gameManager.setStarting(false);
        gameManager.startMultiplayerGame(GoogleGameManager.getInstance().opponentName);
        dismissWaitDialog();
        showBoard(deck);
    }

    /**
     * The 40 card views, each set from its card in the game state.
     */
    public BoardGameFragment.CardView[] updateCardViews() {
        // One view per slot. Each view takes its owner, rank, played flag, trick number and pick
        // order from its card, so the board can be laid out from the state alone.
        GameManager.Card[] slots = GameManager.getInstance().getStateGame().getCardSlots();
        BoardGameFragment.CardView[] views = new BoardGameFragment.CardView[slots.length];
        for (int i = 0; i < slots.length; i++) {
            GameManager.Card card = slots[i];
            views[i] = cardView(card);
            views[i].setPosition(card.getOwner());
            views[i].setPositionInit(card.getRank());
            views[i].setGameIn(card.isPlayedFlag());
            views[i].setTurnoDiGioco(card.getTrickNumber());
            views[i].setOrdinamentoCarta(card.getPickOrder());
        }
        return views;
    }

    /**
     * The user's card: played in the game, sent to the opponent in a match, then animated.
     */
    public void setTurnResult(byte seed, byte symbol, int greediness) {
        GameManager gameManager = GameManager.getInstance();
        // The card is played in GameManager before animatePlay, which reads the new trick state.
        gameManager.playBottomCard(seed, symbol, greediness);
        if (gameManager.isMultiplayer()) {
            // Clearing the flag makes resumeGame wait on the user's next turn in a match until
            // refreshBoardOnReturn resumes it.
            GoogleGameManager.getInstance().setMatchStarted(false);
            // The "b" payload joins greediness, seed and symbol with underscores; greediness 2,
            // seed 3 and symbol 7 give 2_3_7.
            sendRoomMessage(DataEncoder.getInstance().encode(new String[] {"b"}, new String[] {greediness + "_" + seed + "_" + symbol}));
        }
        animatePlay();
    }

    /**
     * Animates the play in the trick: a capture flies to the player's pile, a discard to the
     * table. Player 0's card first leaves its cover.
     */
    public void animatePlay() {
        // The trick owner chooses the path: a capture animates the taken cards to the pile, while
        // a discard animates from player 0's hand or from the user's selected card.
        CardGameState state = new CardGameState(GameManager.getInstance().getStateGame().getTrickState().getTurnOwner());
        if (!state.getTableCards().isEmpty()) {
            if (state.getTurnIndex() == 0) {
                BoardGameFragment.CardView card = state.getTopCard();
                // Pick order counts from 1, so the cover index and the layout slot use it minus
                // one; pick order 3 uses cover[2]. The card is moved to that position in row 7 of
                // LayoutMetrics before the capture animation starts.
                boardFragment.cover[card.getOrdinamentoCarta() - 1].setVisibility(View.INVISIBLE);
                ((RelativeLayout.LayoutParams) card.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(7, card.getOrdinamentoCarta() - 1);
                ((RelativeLayout.LayoutParams) card.getLayoutParams()).topMargin = LayoutMetrics.cardTop(7, card.getOrdinamentoCarta() - 1);
                card.requestLayout();
            }
            boardFragment.animateBankCardsToPlayer(state);
        } else if (state.getTurnIndex() == 0) {
            boardFragment.animatePlayerCards((byte) 0, false, state);
        } else {
            boardFragment.animateSelectedCardFromPlayer(state);
        }
    }

    /**
     * The next step of the game once the board is idle: the final table sweep and the end of the
     * game at card 36, else the turn of Android (or, in a match, handing the turn over with "c"),
     * else the user's turn.
     */
    public void resumeGame() {
        // Does nothing once the board is gone or the activity is closing, so late animation
        // callbacks have no effect.
        if (boardFragment == null || isClosing())
            return;
        GameManager gameManager = GameManager.getInstance();
        GameManager.GameState state = gameManager.getStateGame();
        // At card counter 36, any cards left on the table are swept by autoPlayTurn and animated
        // to the last player who captured. With the table empty, the game ends.
        if (state.getInt("progressivo_carta") == 36) {
            if (gameManager.getTablePile().cardCount() > 0) {
                gameManager.autoPlayTurn(false);
                boardFragment.animateBankCardsToPlayer(new CardGameState(state.getInt("ultimo_gioc_presa_carte_banco").byteValue()));
            } else {
                finishGame();
            }
        } else if (state.getInt("giocatore_di_turno") == 0) {
            // Player 0 in a match is the remote side, so only the "c" handover is sent. In single
            // player, Android plays and its play is animated.
            if (gameManager.isMultiplayer()) {
                sendRoomMessage(DataEncoder.getInstance().encode(new String[] {"c"}, new String[] {""}));
            } else {
                gameManager.autoPlayTurn(false);
                animatePlay();
            }
        } else if (gameManager.isMultiplayer() && !GoogleGameManager.getInstance().isMatchStarted()) {
            // refreshBoardOnReturn later clears this flag and calls resumeGame again.
            waitingForOpponent = true;
        } else {
            // Otherwise it is the user's turn, and their hand is animated ready to play.
            boardFragment.animatePlayerCards((byte) 1, false, null);
        }
    }

    /**
     * Scores the round, makes the end-of-game updates once, and shows the summary.
     */
    public void finishGame() {
        GameManager gameManager = GameManager.getInstance();
        GameManager.GameState state = gameManager.getStateGame();
        // The round is scored before the scores are read from the state.
        gameManager.finishRound();
        int userScore = state.getInt("score_score_user");
        int opponentScore = state.getInt("score_score_android");
        // updateDataStatisticsLeaderboardEndGame sets this flag, so if finishGame runs again for
        // the same game, the level points, leaderboard totals and statistics are not counted
        // twice.
        if (!state.getBoolean("update_data_statistics_leaderboard_end_game")) {
            state.updateDataStatisticsLeaderboardEndGame();
            // A tie counts as a loss: true is passed only when the user's score is strictly
            // greater.
            LevelManager.getInstance().updatePoints(userScore > opponentScore);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Both running totals grow by the user's score, so a stored 12 plus a score of 5 gives
            // 17. The winner flag is overwritten every game.
            preferences.edit()
                    .putInt("last_increment_score_leaderboard", preferences.getInt("last_increment_score_leaderboard", 0) + userScore)
                    .putInt("leader_last_increment_score_leaderboard", preferences.getInt("leader_last_increment_score_leaderboard", 0) + userScore)
                    .putBoolean("leader_match_winner_leaderboard", userScore > opponentScore)
                    .commit();
            GoogleGameManager.getInstance().updateLeaderboards();
            // Statistics are updated only for a match.
            if (gameManager.isMultiplayer())
                StatisticsManager.getInstance().updateStatistics(userScore, opponentScore);
        }
        SummaryScoreFragment summary = new SummaryScoreFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("PUNTEGGIO_COPPIA_UTENTE", userScore);
        arguments.putInt("PUNTEGGIO_COPPIA_ANDROID", opponentScore);
        arguments.putBoolean("FINE_PARTITA", true);
        summary.setArguments(arguments);
        // The summary replaces the board without a back-stack entry, which also clears
        // boardFragment.
        showFragment(summary, false);
    }

    public void checkDealerTurn() {
        if (boardFragment != null)
            boardFragment.updateTurnIndicator();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isClosing() {
        // True once the activity is finishing or already destroyed.
        return isFinishing() || isDestroyed();
    }

    /**
     * The opponent's card, already played in the game, shown on the board.
     */
    public void refreshBoardFromGame() {
        // Only player 0's plays are animated here; the user's own plays are animated by
        // setTurnResult.
        if (boardFragment != null && GameManager.getInstance().getStateGame().getTrickState().getTurnOwner() == 0)
            animatePlay();
    }

    /**
     * The opponent handed the turn over: a user's turn that waited for it goes on.
     */
    public void refreshBoardOnReturn() {
        if (waitingForOpponent) {
            // The flag is cleared before resuming, so a handover that arrives when nothing is
            // waiting does nothing.
            waitingForOpponent = false;
            resumeGame();
        }
    }

    public void pauseGameAndPrompt() {
        // The game is saved before the dialog appears, so it survives if the app is left while
        // paused.
        saveGame();
        new AlertDialog.Builder(this).setMessage(R.string.label_pause).setPositiveButton(R.string.label_continue, null).show();
    }

    @Override
    public void onAction(int code) {
        GameManager gameManager = GameManager.getInstance();
        GameManager.GameState state = gameManager.getStateGame();
        switch (code) {
            case 12:
                ScoreDetailsFragment details = new ScoreDetailsFragment();
                Bundle arguments = new Bundle();
                // Opens on page 1 and is added to the back stack, so Back pops it and returns to
                // the screen beneath.
                arguments.putInt("CURRENT_PAGE", 1);
                arguments.putString("TYPE_CARD", SettingsActivity.typeCard);
                details.setArguments(arguments);
                // Owner 0 (Android, or the opponent) is playerCards; the user's cards are the rest.
                details.setUserCards(gameManager.getOpponentCards());
                details.setAndroidCards(gameManager.getPlayerCards());
                showFragment(details, true);
                break;
            case 19:
                playTone(ToneGenerator.TONE_PROP_ACK);
                break;
            case 23:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, state.getInt("score_score_user"), state.getInt("score_score_android"), GoogleGameManager.getInstance().getOpponentName()));
                startActivity(Intent.createChooser(send, getString(R.string.label_share)));
                break;
            case 24:
                // Requires both a match and an open room; otherwise startNewGame runs.
                if (gameManager.isMultiplayer() && roomId != null) {
                    // The next round of the match: a new deal and the other dealer.
                    gameManager.setRematchMultiplayer(true);
                    gameManager.resetMultiplayerGame(false, false);
                    showBoard(SettingsActivity.typeCard);
                } else {
                    startNewGame();
                }
                break;
            case 32:
                // The room is left before the menu appears so the opponent receives "e".
                leaveRoom();
                showMenu();
                break;
        }
    }

    @Override
    public void onGameEvent(int code) {
        if (code == 17) {
            playTone(ToneGenerator.TONE_PROP_BEEP);
        } else if (code == 19) {
            playTone(ToneGenerator.TONE_PROP_BEEP2);
            // Event 19 also vibrates for 150 ms when vibration is enabled.
            if (SettingsActivity.vibration)
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(150);
        }
    }

    public void playTone(int tone) {
        // Silent when sound is off. The generator is created lazily on the music stream at volume
        // 60, and each tone lasts 100 ms.
        if (!SettingsActivity.sound)
            return;
        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
        toneGenerator.startTone(tone, 100);
    }

    /**
     * Signed in and multiplayer asked: opens the room and introduces this player with its name and
     * player id; the side that receives the greater id starts the match.
     */
    public void showSignInDialog() {
        // The dialog stays up until a game starts and one of the start methods dismisses it.
        waitDialog = new LoadingDialog(this);
        waitDialog.show();
        roomClient = Games.getRealTimeMultiplayerClient(this, GoogleSignIn.getLastSignedInAccount(this));
        // The listener is scoped to this activity, so the Task API drops it once the activity
        // stops.
        roomClient.create().addOnSuccessListener(this, new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String id) {
                // roomId is set before the message is sent, because sendRoomMessage drops messages
                // while it is null; "g" carries the name and "f" the id.
                roomId = id;
                GoogleGameManager googleGameManager = GoogleGameManager.getInstance();
                sendRoomMessage(DataEncoder.getInstance().encode(new String[] {"g", "f"}, new String[] {googleGameManager.getNameUserPlayer(), googleGameManager.getIdWhoMasterSlave()}));
            }
        });
    }

    public void sendRoomMessage(byte[] message) {
        // Messages are dropped silently when there is no room, so callers need no checks of their
        // own.
        if (roomClient != null && roomId != null)
            roomClient.sendReliableMessage(message, roomId);
    }

    /**
     * Leaves the open room, telling the opponent with "e" to clear the match.
     */
    public void leaveRoom() {
        if (roomId != null) {
            // Sent before the room fields are cleared, because afterwards sendRoomMessage would
            // drop it.
            sendRoomMessage(DataEncoder.getInstance().encode(new String[] {"e"}, new String[] {""}));
            roomId = null;
            roomClient = null;
        }
    }

    public void showPopup(int code) {
        // Any popup with the same code is closed first, so only one per code is open and tracked.
        hidePopup(code);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(popupText(code)).setPositiveButton(android.R.string.ok, null);
        // The profile is also where the user signs out.
        if (code == 28)
            builder.setNegativeButton(R.string.label_sign_out_button, (dialog, which) -> clearProfileName());
        AlertDialog popup = builder.create();
        popups.put(code, popup);
        popup.show();
    }

    public void hidePopup(int code) {
        // remove also drops the map entry, so refreshLevel never rewrites a closed dialog.
        AlertDialog popup = popups.remove(code);
        if (popup != null)
            popup.dismiss();
    }

    /**
     * 28 the profile (name, level and level percentage), 38 sign-in failed, 39 leaderboards
     * loading, 40 leaderboards unavailable.
     */
    public String popupText(int code) {
        switch (code) {
            case 28:
                int level = LevelManager.getInstance().getLevel();
                return GoogleGameManager.getInstance().getNameUserPlayer()
                        + (level > 0 ? "\n" + getString(R.string.label_level, level, LevelManager.getInstance().getPercentage()) : "");
            case 38:
                return getString(R.string.signin_other_error);
            case 39:
                return getString(R.string.leaderboard_loading);
            // Covers 40 and every other code not listed above.
            default:
                return getString(R.string.leaderboard_unavailable);
        }
    }

    public void updateUI(boolean visible, String source) {
        DebugLog.log("MainActivity updateUI " + source);
        // The profile shows only when it is asked to be visible and the user is signed in. When
        // signed in, setting the name also refreshes the level; otherwise only the level is
        // refreshed.
        boolean signedIn = GoogleGameManager.getInstance().isSignedIn();
        setUserProfileVisible(visible && signedIn, source);
        if (signedIn)
            setUserNameView(GoogleGameManager.getInstance().getNameUserPlayer());
        else
            refreshLevel();
    }

    public void setUserProfileVisible(boolean visible, String source) {
        // INVISIBLE rather than GONE, so the profile keeps its space in the layout.
        profileLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The name arrives after the player id, so the level next to it is refreshed too.
     */
    public void setUserNameView(String name) {
        userNameView.setText(name);
        if (boardFragment != null)
            boardFragment.setUserNameView(name);
        refreshLevel();
    }

    public void setUserPhoto(Uri uri) {
        userPhotoUri = uri;
        if (uri != null)
            ImageManager.create(this).loadImage(userPhotoView, uri);
        else
            userPhotoView.setImageResource(R.drawable.person_image_empty);
        if (boardFragment != null)
            boardFragment.setUserPhotoUri(uri);
    }

    public Uri getUserPhotoUri() {
        return userPhotoUri;
    }

    public void refreshLevel() {
        int level = LevelManager.getInstance().getLevel();
        // Level 0 leaves the label empty.
        userLevelView.setText(level > 0 ? getString(R.string.label_level, level, LevelManager.getInstance().getPercentage()) : "");
        if (boardFragment != null)
            boardFragment.updateUserLevelView();
        // An open profile popup gets the new level text without being reopened.
        AlertDialog profile = popups.get(28);
        if (profile != null && profile.isShowing())
            profile.setMessage(popupText(28));
    }

    public void dismissWaitDialog() {
        // Does nothing when there is no wait dialog or it is already closed.
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
    }

    /**
     * Signs out and empties the name, photo and level of the menu and the board.
     */
    public void clearProfileName() {
        GoogleGameManager.getInstance().signOut();
        setUserPhoto(null);
        // An empty name still refreshes the level, on the menu and on the board.
        setUserNameView("");
        setUserProfileVisible(false, "MainActivity clearProfileName");
    }

    /**
     * Called once the deck of the settings has loaded: the board takes it.
     */
    public void setPlayerName(String deckType) {
        if (boardFragment != null)
            boardFragment.changeCardType(deckType);
    }
}

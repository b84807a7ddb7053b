/*
 * Draws and animates a two-player card table. It builds one view per card of a 40-card deck (ten
 * symbols in each of four seeds) and places every view from the game state that GameManager and
 * MainActivity supply. Dealing, playing and capturing run as chains of view animations, where an
 * end handler starts the next step and the animating flag drops taps meanwhile. Results go back
 * through MainActivity.setTurnResult, resumeGame and checkDealerTurn. The shared TableCards
 * singleton records which card fills each table slot, and every position comes from LayoutMetrics
 * row and index values. In multiplayer a ten-second timer plays the first remaining card when the
 * user does not tap.
 */
package it.dt.rubamazzetto.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import it.dt.rubamazzetto.ui.CustomTextView;
import it.dt.rubamazzetto.ui.MainActivity;
import it.dt.rubamazzetto.ui.R;

import java.util.Comparator;
import java.util.List;

import unnamed.AnimationSettings;
import unnamed.CardDeckLoader;
import unnamed.DebugLog;
import unnamed.GameCallback;
import unnamed.GameManager;
import unnamed.GoogleGameManager;
import unnamed.LayoutMetrics;
import unnamed.LevelManager;

/** Fragment fragment_board_game */
public class BoardGameFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Label placed at the right edge of the board and turned upright by a -90 degree rotation once
     * its width is known; see its layout listener in onCreateView.
     */
    public CustomTextView modalitaDiGiocoInMultiplayerCustomTextView;
    public RelativeLayout boardGameRelativeLayout;
    /** Dorsi delle 3 carte in mano al giocatore top */
    public ImageView[] cover;
    /**
     * Single face-down image for the deck. While dealing it also flies in place of a top player's
     * card, then snaps back because that flight does not keep its end state.
     */
    public ImageView deckView;
    /**
     * Top player's dealt cards, indexed [hand - 1][slot - 1] for six hands of three.
     * layoutTableFromGame refills it from the game state and dealCardFromDeck reads it.
     */
    public CardView[][] topPlayerCards;
    /**
     * Bottom player's cards, indexed like topPlayerCards. A slot is set to null once its card is
     * played, so the non-null entries of the current row are the cards still in hand.
     */
    public CardView[][] bottomPlayerCards;
    /**
     * Four opening table cards indexed by slot - 1. Only table cards with hand number 1 fill it,
     * and dealCardFromDeck deals them first.
     */
    public CardView[] sharedCards;
    public LinearLayout scoreUserBoardGameLinearLayout;
    public LinearLayout scoreAndroidBoardGameLinearLayout;
    public LinearLayout bouquetUserBoardGameLinearLayoutExternal;
    public LinearLayout bouquetOpponentBoardGameLinearLayoutExternal;
    public TextView scoreUserBoardGameTextView;
    public TextView scoreAndroidBoardGameTextView;
    public TextView livelloUserBoardGameTextView;
    public FrameLayout livelloUserBoardGameFrameLayout;
    /** timer per la giocata automatica */
    public CountDownTimer autoPlayTimer;
    public CountDownTimer turnCountdownTimer;
    public CountDownTimer bottomCountdownTimer;
    public CountDownTimer topCountdownTimer;
    /**
     * Taken from the host activity in onAttach. It receives numeric game events when some card
     * flights start.
     */
    public GameCallback callback;
    public MainActivity mainActivity;
    public ImageView photoUserProfileViewBoardGame;
    public ImageView photoOpponentProfileViewBoardGame;
    /**
     * Turn indicator bar beside the bottom player's hand row. updateTurnIndicator shows it or its
     * top twin and sets the colour of both.
     */
    public View segnalatoreGiocatoreBottom;
    public Animation vanishOneAnimation;
    public View segnalatoreGiocatoreTop;
    public Animation vanishTwoAnimation;
    public TextView nameUserTextView;
    public TextView nameOpponentTextView;
    public LinearLayout infoUserBoardGameLinearLayout;
    public LinearLayout infoOpponentBoardGameLinearLayout;
    public LinearLayout autoPlayTimerLinearLayout;
    public CustomTextView autoPlayTimerTextView;
    public CustomTextView countdownBottomPlayerTextView;
    public CustomTextView countdownTopPlayerTextView;
    /**
     * Shown in seconds on both countdown labels, so 20000 shows 20.
     */
    public int turnTimeMillis = 20000;
    public final int delayTime;
    /**
     * Orders cards by symbol with nulls last; see CardComparator.
     */
    public final CardComparator cardComparator;
    /**
     * Cards left in the current deal. dealCardFromDeck picks the next target from this value and
     * decrements it after each flight starts. The value 10 means four table cards and two hands of
     * three are still to go.
     */
    public int cardsToDeal;
    public int dealtCards;
    /**
     * The four per-seed arrays hold the 40 card views created once in onCreateView. The index is
     * symbol - 1, which getCardView relies on.
     */
    public CardView[] denariCards;
    public CardView[] coppeCards;
    public CardView[] spadeCards;
    public CardView[] bastoniCards;
    /**
     * Pixels added on each side of the board width in layoutTableFromGame.
     */
    public int boardMargin;
    public int handCounter;
    /**
     * Capture flights still in the air. decrementAnimationCounter counts it down and continues the
     * turn at zero.
     */
    public int pendingAnimations;
    public int moveCounter;
    public ImageView[] reserveImages1;
    public ImageView[] reserveImages2;
    public ImageView[] reserveImages3;
    public ImageView[] reserveImages4;
    public ImageView[] reserveImages5;
    /**
     * Kept so onHiddenChanged can cancel it when the fragment is hidden. continueToast below is
     * built once and then reused.
     */
    public Toast lastHandToast;
    public Toast continueToast;
    /** Tipo di carte del mazzo */
    public String mazzoTipoCarte;
    /**
     * Process-wide singleton, so the table slots outlive this fragment until layoutTableFromGame
     * clears them.
     */
    public TableCards tableCards;
    /**
     * Captured once at construction from GameManager. Some methods read the state through this
     * field and others fetch it again from GameManager.
     */
    public GameManager.GameState gameState;
    /**
     * True while an animation chain runs, and onClick ignores taps while it is set. It starts true
     * and is cleared where a chain ends.
     */
    public boolean animating;
    /**
     * Set true only by the auto-play timer just before it plays a card. animatePostSelectionCard
     * then reports 0 instead of -1 to setTurnResult and clears it.
     */
    public boolean humanTurn;
    /**
     * Supplies durations for moves, pulses and cover slides, and is reset at every table layout.
     */
    public AnimationSettings animationConfig;

    /**
     * Sets the starting values. The 40 card arrays are allocated empty and filled in onCreateView,
     * and the shared table, game state and animation settings come from their singletons.
     */
    public BoardGameFragment() {
        delayTime = 500;
        cardComparator = new CardComparator();
        cardsToDeal = 10;
        dealtCards = 0;
        denariCards = new CardView[10];
        coppeCards = new CardView[10];
        spadeCards = new CardView[10];
        bastoniCards = new CardView[10];
        boardMargin = 10;
        handCounter = 0;
        pendingAnimations = 0;
        moveCounter = 0;
        reserveImages1 = new ImageView[10];
        reserveImages2 = new ImageView[10];
        reserveImages3 = new ImageView[10];
        reserveImages4 = new ImageView[10];
        reserveImages5 = new ImageView[4];
        lastHandToast = null;
        continueToast = null;
        mazzoTipoCarte = "";
        tableCards = TableCards.getInstance();
        gameState = GameManager.getInstance().getStateGame();
        animating = true;
        humanTurn = false;
        animationConfig = AnimationSettings.getInstance();
    }

    /**
     * Builds the whole board. It finds the layout views, registers one-shot layout listeners that
     * position panels once their size is known, adds the cover, deck and 40 card views in code and
     * sets up the auto-play timer. It then places every card from the game through
     * layoutTableFromGame. Any exception is logged and the inflated view is still returned, so a
     * failure leaves the board partly built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_board_game, container, false);

        try {

            // Six hands of three per player, and four opening table slots.
            topPlayerCards = new CardView[6][3];
            bottomPlayerCards = new CardView[6][3];
            sharedCards = new CardView[4];

            segnalatoreGiocatoreBottom = (View) rootView.findViewById(R.id.segnalatoreGiocatoreBottom);
            segnalatoreGiocatoreTop = (View) rootView.findViewById(R.id.segnalatoreGiocatoreTop);
            nameUserTextView = (CustomTextView) rootView.findViewById(R.id.nameUserTextView);
            nameOpponentTextView = (CustomTextView) rootView.findViewById(R.id.nameOpponentTextView);
            infoUserBoardGameLinearLayout = (LinearLayout) rootView.findViewById(R.id.infoUserBoardGameLinearLayout);
            infoOpponentBoardGameLinearLayout = (LinearLayout) rootView.findViewById(R.id.infoOpponentBoardGameLinearLayout);
            countdownBottomPlayerTextView = (CustomTextView) rootView.findViewById(R.id.countdownGiocatoreBottomTextView);
            countdownTopPlayerTextView = (CustomTextView) rootView.findViewById(R.id.countdownGiocatoreTopTextView);
            photoUserProfileViewBoardGame = (ImageView) rootView.findViewById(R.id.photoUserProfileViewBoardGame);
            photoOpponentProfileViewBoardGame = (ImageView) rootView.findViewById(R.id.photoOpponentProfileViewBoardGame);
            autoPlayTimerLinearLayout = (LinearLayout) rootView.findViewById(R.id.timerGiocoCartaAutomaticaLinearLayout);
            autoPlayTimerTextView = (CustomTextView) rootView.findViewById(R.id.timerGiocoCartaAutomaticaTextView);
            scoreUserBoardGameLinearLayout = (LinearLayout) rootView.findViewById(R.id.scoreUserBoardGameLinearLayout);
            ViewTreeObserver scoreUserBoardGameLinearLayoutViewTreeObserver = scoreUserBoardGameLinearLayout.getViewTreeObserver();
            // Positions that depend on a measured width or height wait for a global layout pass.
            // isAlive is checked because adding a listener to a dead observer throws
            // IllegalStateException.
            if (scoreUserBoardGameLinearLayoutViewTreeObserver.isAlive()) {
                scoreUserBoardGameLinearLayoutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first, so this placement runs only once. The
                        // score panel is centred in the user panel: with userPanelWidth 200 and a
                        // measured width of 120, the left margin is round(80 / 2) = 40.
                        scoreUserBoardGameLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        ((RelativeLayout.LayoutParams)scoreUserBoardGameLinearLayout.getLayoutParams()).leftMargin = Math.round(((float)LayoutMetrics.userPanelWidth - (float)scoreUserBoardGameLinearLayout.getWidth())/2);
                        ((RelativeLayout.LayoutParams)scoreUserBoardGameLinearLayout.getLayoutParams()).topMargin = LayoutMetrics.userPanelTop;
                        scoreUserBoardGameLinearLayout.requestLayout();


                        // The info panel goes 5 pixels below the score panel. The turn indicator
                        // spans the three bottom hand slots, from the left edge of index 0 to the
                        // right edge of index 2.
                        if(photoUserProfileViewBoardGame!=null && infoUserBoardGameLinearLayout!=null){

                            ((RelativeLayout.LayoutParams)infoUserBoardGameLinearLayout.getLayoutParams()).topMargin = LayoutMetrics.userPanelTop + 5 + scoreUserBoardGameLinearLayout.getHeight();
                            infoUserBoardGameLinearLayout.requestLayout();

                            ((RelativeLayout.LayoutParams)segnalatoreGiocatoreBottom.getLayoutParams()).width = LayoutMetrics.cardLeft(2, 2) - LayoutMetrics.cardLeft(2, 0) + LayoutMetrics.bottomCardWidth;
                            ((RelativeLayout.LayoutParams)segnalatoreGiocatoreBottom.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(2, 0);
                            /* faccio in spazio tra la riga 2° (top) della matrice di carte del bottom player e la riga 1° (bottom) delle carte della board */
                            int segnalatoreGiocatoreBottomTopMargin = LayoutMetrics.cardTop(1, 6) + LayoutMetrics.tableCardHeight;
                            // The indicator's top starts at the bottom edge of the table row. If
                            // that lies lower than the hand row top minus two spacings, the
                            // indicator moves halfway toward the hand row; otherwise it sits at
                            // that limit. Example with hand row top 420 and spacing 10: a table
                            // bottom of 410 gives 410 + (420 - 410) / 2 = 415, while 390 gives
                            // 400.
                            if(segnalatoreGiocatoreBottomTopMargin>LayoutMetrics.cardTop(2, 0)-LayoutMetrics.spacing*2 ) {

                                segnalatoreGiocatoreBottomTopMargin = segnalatoreGiocatoreBottomTopMargin + (LayoutMetrics.cardTop(2, 0) - segnalatoreGiocatoreBottomTopMargin)/2;

                            } else {

                                segnalatoreGiocatoreBottomTopMargin = LayoutMetrics.cardTop(2, 0) - LayoutMetrics.spacing*2 ;
                            }
                            ((RelativeLayout.LayoutParams)segnalatoreGiocatoreBottom.getLayoutParams()).topMargin = segnalatoreGiocatoreBottomTopMargin;
                            segnalatoreGiocatoreBottom.requestLayout();


                            ((RelativeLayout.LayoutParams)countdownBottomPlayerTextView.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(2, 2) + LayoutMetrics.bottomCardWidth + LayoutMetrics.spacing;
                            ((RelativeLayout.LayoutParams)countdownBottomPlayerTextView.getLayoutParams()).topMargin = LayoutMetrics.cardTop(2, 0)- LayoutMetrics.spacing*2 ;
                            // The bottom countdown sits one spacing right of the third hand slot,
                            // at the indicator's fallback height.
                            countdownBottomPlayerTextView.requestLayout();

                        }
                    }
                });

            }

            scoreAndroidBoardGameLinearLayout = (LinearLayout) rootView.findViewById(R.id.scoreAndroidBoardGameLinearLayout);
            ViewTreeObserver scoreAndroidBoardGameLinearLayoutViewTreeObserver = scoreAndroidBoardGameLinearLayout.getViewTreeObserver();
            if (scoreAndroidBoardGameLinearLayoutViewTreeObserver.isAlive()) {
                scoreAndroidBoardGameLinearLayoutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Runs once. The opponent's score panel is centred in the opponent panel
                        // width, 5 pixels from the top.
                        scoreAndroidBoardGameLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        ((RelativeLayout.LayoutParams)scoreAndroidBoardGameLinearLayout.getLayoutParams()).leftMargin = Math.round(((float)LayoutMetrics.opponentPanelWidth - (float)scoreAndroidBoardGameLinearLayout.getWidth())/2);
                        ((RelativeLayout.LayoutParams)scoreAndroidBoardGameLinearLayout.getLayoutParams()).topMargin = 5;
                        scoreAndroidBoardGameLinearLayout.requestLayout();

                        // The opponent info panel goes 10 pixels below its score panel. The top
                        // indicator spans the three cover slots of row 3 and sits one spacing
                        // below them, with the top countdown to its right.
                        if(photoOpponentProfileViewBoardGame!=null && infoOpponentBoardGameLinearLayout!=null){

                            ((RelativeLayout.LayoutParams)infoOpponentBoardGameLinearLayout.getLayoutParams()).topMargin = scoreAndroidBoardGameLinearLayout.getHeight() + 10;
                            photoOpponentProfileViewBoardGame.requestLayout();
                            infoOpponentBoardGameLinearLayout.requestLayout();

                            ((RelativeLayout.LayoutParams)segnalatoreGiocatoreTop.getLayoutParams()).width = LayoutMetrics.cardLeft(3, 2) - LayoutMetrics.cardLeft(3, 0) + LayoutMetrics.topCardWidth;
                            ((RelativeLayout.LayoutParams)segnalatoreGiocatoreTop.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(3, 0);
                            /* faccio in spazio tra la riga 1° (top) della matrice di carte del top player e la riga 1° (top) delle carte della board */
                            ((RelativeLayout.LayoutParams)segnalatoreGiocatoreTop.getLayoutParams()).topMargin = LayoutMetrics.cardTop(3, 0) + LayoutMetrics.topCardHeight + LayoutMetrics.spacing;
                            segnalatoreGiocatoreTop.requestLayout();


                            ((RelativeLayout.LayoutParams)countdownTopPlayerTextView.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(3, 2) + LayoutMetrics.topCardWidth + LayoutMetrics.spacing;
                            ((RelativeLayout.LayoutParams)countdownTopPlayerTextView.getLayoutParams()).topMargin = LayoutMetrics.cardTop(3, 0) + LayoutMetrics.topCardHeight + LayoutMetrics.spacing;
                            countdownTopPlayerTextView.requestLayout();

                        }
                    }
                });

            }

            modalitaDiGiocoInMultiplayerCustomTextView = (CustomTextView) rootView.findViewById(R.id.modalitaDiGiocoCustomTextView);
            // This width is read before any layout pass, so it is normally 0. The listener below
            // stays registered until the measured width differs from it.
            final int currentModalitaDiGiocoInMultiplayerCustomTextViewWidth = modalitaDiGiocoInMultiplayerCustomTextView.getWidth();
            ViewTreeObserver modalitaDiGiocoInMultiplayerCustomTextViewTreeObserver = modalitaDiGiocoInMultiplayerCustomTextView.getViewTreeObserver();
            if (modalitaDiGiocoInMultiplayerCustomTextViewTreeObserver.isAlive()) {
                modalitaDiGiocoInMultiplayerCustomTextViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        try{

                            // Layout passes that have not changed the width leave the listener
                            // registered and do nothing.
                            if(modalitaDiGiocoInMultiplayerCustomTextView.getWidth()!=currentModalitaDiGiocoInMultiplayerCustomTextViewWidth ){

                                modalitaDiGiocoInMultiplayerCustomTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) modalitaDiGiocoInMultiplayerCustomTextView.getLayoutParams()).leftMargin = LayoutMetrics.boardWidth - modalitaDiGiocoInMultiplayerCustomTextView.getWidth() - modalitaDiGiocoInMultiplayerCustomTextView.getHeight();
                                ((RelativeLayout.LayoutParams) modalitaDiGiocoInMultiplayerCustomTextView.getLayoutParams()).topMargin = LayoutMetrics.cardTop(1, 0);
                                // The left margin is boardWidth - width - height, so that after
                                // the rotation below the label ends exactly at boardWidth.
                                modalitaDiGiocoInMultiplayerCustomTextView.requestLayout();


                                // Rotating by -90 degrees about the top-right corner turns the
                                // label upright. The label then runs downward from the table row's
                                // top and occupies the last height pixels of the board width.
                                // Example: boardWidth 1000, width 300 and height 40 give left 660,
                                // the pivot lands at 960, and the rotated label spans 960 to 1000.
                                modalitaDiGiocoInMultiplayerCustomTextView.setPivotX(modalitaDiGiocoInMultiplayerCustomTextView.getWidth());
                                modalitaDiGiocoInMultiplayerCustomTextView.setPivotY(0);
                                ObjectAnimator anim = ObjectAnimator.ofFloat(modalitaDiGiocoInMultiplayerCustomTextView, "rotation", -90);
                                anim.setDuration(0);
                                anim.start();

                            }

                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }
            // The two capture-pile panels are sized to one card and need no measurement, so they
            // are placed at once. Both use row 8; the user's pile takes cardTop index 1 and the
            // opponent's takes index 0.
            bouquetUserBoardGameLinearLayoutExternal = (LinearLayout) rootView.findViewById(R.id.bouquetUserBoardGameLinearLayoutExternal);
            ((RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams()).width = LayoutMetrics.cardWidth(false);
            ((RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams()).height = LayoutMetrics.cardHeight(false);
            ((RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(8, -1);
            ((RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams()).topMargin = LayoutMetrics.cardTop(8, 1);
            bouquetUserBoardGameLinearLayoutExternal.requestLayout();

            bouquetOpponentBoardGameLinearLayoutExternal = (LinearLayout) rootView.findViewById(R.id.bouquetOpponentBoardGameLinearLayoutExternal);
            ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).width = LayoutMetrics.cardWidth(false);
            ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).height = LayoutMetrics.cardHeight(false);
            ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(8, -1);
            ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).topMargin = LayoutMetrics.cardTop(8, 0);
            bouquetOpponentBoardGameLinearLayoutExternal.requestLayout();

            // Throws ClassCastException, which is logged below, when the host is not MainActivity.
            // That skips the rest of setup.
            mainActivity = ((MainActivity) getActivity());

            scoreUserBoardGameTextView = (TextView) rootView.findViewById(R.id.scoreUserBoardGameTextView);
            scoreAndroidBoardGameTextView = (TextView) rootView.findViewById(R.id.scoreAndroidBoardGameTextView);
            livelloUserBoardGameFrameLayout = (FrameLayout) rootView.findViewById(R.id.livelloUserBoardGameFrameLayout);
            livelloUserBoardGameTextView = (TextView) rootView.findViewById(R.id.livelloUserBoardGameTextView);
            // Uses the same wait-for-a-width-change approach as the rotated label.
            final int currentUserLevelFrameLayoutWidth = livelloUserBoardGameFrameLayout.getWidth();
            ViewTreeObserver livelloUserBoardGameFrameLayoutTreeObserver = livelloUserBoardGameFrameLayout.getViewTreeObserver();
            if (livelloUserBoardGameFrameLayoutTreeObserver.isAlive()) {
                livelloUserBoardGameFrameLayoutTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        try{

                            if(livelloUserBoardGameFrameLayout.getWidth()!=currentUserLevelFrameLayoutWidth){

                                // Mirrors the score panel's centring on the right side of the
                                // board: with boardWidth 1000, userPanelWidth 200 and width 60,
                                // the left margin is 1000 - 70 - 60 = 870.
                                livelloUserBoardGameFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams)livelloUserBoardGameFrameLayout.getLayoutParams()).leftMargin = LayoutMetrics.boardWidth - Math.round(((float)LayoutMetrics.userPanelWidth - (float)livelloUserBoardGameFrameLayout.getWidth())/2) - livelloUserBoardGameFrameLayout.getWidth();
                                ((RelativeLayout.LayoutParams)livelloUserBoardGameFrameLayout.getLayoutParams()).topMargin = LayoutMetrics.userPanelTop;
                                livelloUserBoardGameFrameLayout.requestLayout();
                            }
                        }catch(Exception e){e.printStackTrace();}
                    }
                });
            }


            // Deck style name that selects the card bitmaps; changeCardType compares against it.
            // Arguments must be set, or the NullPointerException ends setup here.
            mazzoTipoCarte = getArguments().getString("TIPO_MAZZO_DI_CARTE");

            boardGameRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.boardGameRelativeLayout);

            // Three face-down images over the top player's row-3 slots. They stay hidden until a
            // card is dealt there or a saved game restores them.
            cover = new ImageView[3];
            for (byte i = 0; i < cover.length; i++) {

                ImageView coverImage = new ImageView(getActivity().getApplicationContext());
                cover[i] = coverImage;
                coverImage.setImageBitmap(CardDeckLoader.cardBack);
                boardGameRelativeLayout.addView(coverImage);
                ((RelativeLayout.LayoutParams) coverImage.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(3, i);
                ((RelativeLayout.LayoutParams) coverImage.getLayoutParams()).topMargin = LayoutMetrics.cardTop(3, i);
                coverImage.requestLayout();
                coverImage.setVisibility(View.INVISIBLE);
            }

            // Starts just past the right edge at boardWidth + margin; layoutTableFromGame later
            // moves it to the dealer's spot.
            deckView = new ImageView(getActivity().getApplicationContext());
            deckView.setImageBitmap(CardDeckLoader.cardBack);

            boardGameRelativeLayout.addView(deckView);
            ((RelativeLayout.LayoutParams) deckView.getLayoutParams()).leftMargin = LayoutMetrics.boardWidth + LayoutMetrics.margin;
            ((RelativeLayout.LayoutParams) deckView.getLayoutParams()).topMargin = LayoutMetrics.deckTop;
            deckView.requestLayout();

            /* semi: 100 denari, 99 coppe, 98 bastoni, 115 spade */
            for (byte i = 0; i < 10; i++) {
                // Symbols run from 1 to 10, so array index i holds symbol i + 1. Each seed gets
                // its own view per symbol, and all stay hidden until layoutTableFromGame places
                // them.
                byte symbol = (byte) (i + 1);

                denariCards[i] = new CardView(getActivity().getApplicationContext(), (byte) 100, symbol, CardDeckLoader.getCardBitmap((byte) 100, symbol, mazzoTipoCarte));
                boardGameRelativeLayout.addView(denariCards[i]);
                denariCards[i].setVisibility(View.INVISIBLE);


                coppeCards[i] = new CardView(getActivity().getApplicationContext(), (byte) 99, symbol, CardDeckLoader.getCardBitmap((byte) 99, symbol, mazzoTipoCarte));
                boardGameRelativeLayout.addView(coppeCards[i]);
                coppeCards[i].setVisibility(View.INVISIBLE);

                bastoniCards[i] = new CardView(getActivity().getApplicationContext(), (byte) 98, symbol, CardDeckLoader.getCardBitmap((byte) 98, symbol, mazzoTipoCarte));
                boardGameRelativeLayout.addView(bastoniCards[i]);
                bastoniCards[i].setVisibility(View.INVISIBLE);

                spadeCards[i] = new CardView(getActivity().getApplicationContext(), (byte) 115, symbol, CardDeckLoader.getCardBitmap((byte) 115, symbol, mazzoTipoCarte));
                boardGameRelativeLayout.addView(spadeCards[i]);
                spadeCards[i].setVisibility(View.INVISIBLE);
            }

            vanishOneAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.scopa_uno_vanish);
            vanishTwoAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.scopa_due_vanish);

            // The timer panel is centred on the board, with its bottom edge margin pixels above
            // the user panel top, once its size is known.
            final int finalAutoPlayTimerTopMargin = LayoutMetrics.userPanelTop - LayoutMetrics.margin;
            ViewTreeObserver autoPlayTimerLinearLayoutViewTreeObserver = autoPlayTimerLinearLayout.getViewTreeObserver();

            if (autoPlayTimerLinearLayoutViewTreeObserver.isAlive()) {

                autoPlayTimerLinearLayoutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        autoPlayTimerLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((RelativeLayout.LayoutParams)autoPlayTimerLinearLayout.getLayoutParams()).leftMargin = (LayoutMetrics.boardWidth - autoPlayTimerLinearLayout.getWidth())/ 2;
                        ((RelativeLayout.LayoutParams)autoPlayTimerLinearLayout.getLayoutParams()).topMargin = finalAutoPlayTimerTopMargin - autoPlayTimerLinearLayout.getHeight();
                        autoPlayTimerLinearLayout.requestLayout();
                    }
                });
            }

            /* in multiplayer, allo scadere del tempo gioca automaticamente la prima carta disponibile */
            autoPlayTimer = new CountDownTimer(10 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Every tick clears the auto-play flag, so only onFinish can leave it true.
                    // The countdown shows only in multiplayer during the last stretch: a remaining
                    // time below 6000 ms shows whole seconds from 5 down, for example 5999 ms
                    // shows 5.
                    humanTurn = false;
                    if(millisUntilFinished<6 * 1000&& GameManager.getInstance().isMultiplayer()){
                        autoPlayTimerTextView.setText(" " + millisUntilFinished/1000);
                        autoPlayTimerLinearLayout.setVisibility(View.VISIBLE);
                        boardGameRelativeLayout.bringChildToFront(autoPlayTimerLinearLayout);
                    } else {
                        autoPlayTimerLinearLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    autoPlayTimerTextView.setText(" " + 0);
                    autoPlayTimerLinearLayout.setVisibility(View.INVISIBLE);
                    autoPlayTimerTextView.requestLayout();

                    // In single player the timer only hides its panel; only multiplayer plays a
                    // card on timeout.
                    if(!GameManager.getInstance().isMultiplayer()) return;

                    // The current hand number is the round count, plus one while a deal hint is
                    // pending, and row - 1 indexes bottomPlayerCards. Example: round 2 with a
                    // non-zero hint gives row 3, which is index 2.
                    int row = gameState.getRoundCount() + (gameState.getPlayableCountHint() !=0 ? 1 : 0);
                    if(bottomPlayerCards != null && bottomPlayerCards.length > 0
                            && row-1 < bottomPlayerCards.length && bottomPlayerCards[row-1] != null
                            && bottomPlayerCards[row-1].length > 0 ) {

                        // Marks the coming onClick as an automatic play, so setTurnResult receives
                        // 0.
                        humanTurn = true;

                        // Plays the first card left in the row through the same onClick path as a
                        // tap.
                        for (byte i = 0; i < bottomPlayerCards[row-1].length; i++) {

                            if (bottomPlayerCards[row-1][i] != null) {

                                onClick(bottomPlayerCards[row-1][i]);
                                break;
                            }

                        }
                    }
                }
            };

            // Runs last because it needs every view and card created above.
            layoutTableFromGame();

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment onCreateView: " + e.toString());
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GameCallback, or this cast throws.
        callback = (GameCallback)activity;
    }

    @Override
    public void onDestroyView() {
        // Stops every timer so none fires into a torn-down view, then drops the views that were
        // added in code.
        if(turnCountdownTimer!=null) turnCountdownTimer.cancel();
        if(bottomCountdownTimer!=null) bottomCountdownTimer.cancel();
        if(topCountdownTimer!=null) topCountdownTimer.cancel();
        if(autoPlayTimer!=null) autoPlayTimer.cancel();

        boardGameRelativeLayout.removeAllViews();

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // Cancelling the pending toasts on hide keeps them from appearing over another screen.
            if(lastHandToast!=null) lastHandToast.cancel();
            if(continueToast!=null) continueToast.cancel();
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Shows the level badge only when the level is above zero and GoogleGameManager reports a
     * sign-in. Otherwise the badge is GONE and takes no space.
     */
    public synchronized void updateUserLevelView() {
        try {
            DebugLog.log("BoardGameFragment setLivelloUserProfileView");

            if (LevelManager.getInstance().getLevel() > 0 && GoogleGameManager.getInstance().isSignedIn()) {
                livelloUserBoardGameFrameLayout.setVisibility(View.VISIBLE);
                if(livelloUserBoardGameTextView!=null) livelloUserBoardGameTextView.setText("" + LevelManager.getInstance().getLevel());
            } else {
                livelloUserBoardGameFrameLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment setLivelloUserProfileView");
            e.printStackTrace();
        }

    }

    public synchronized void setOpponentNameView(String opponentName) {
        try {

            DebugLog.log("BoardGameFragment setNameOpponentProfileView name: "+opponentName);

            // A null or blank name clears the label; any other name gets a trailing space.
            if(nameOpponentTextView!=null) nameOpponentTextView.setText((opponentName!=null&&!opponentName.trim().equals(""))?opponentName+" ":"");

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment setNameOpponentProfileView");
            e.printStackTrace();
        }
    }

    public synchronized void setUserNameView(String nameUserPlayer) {
        try {

            DebugLog.log("BoardGameFragment setNameUserProfileView name: "+nameUserPlayer);

            if(nameUserTextView!=null) nameUserTextView.setText(" "+nameUserPlayer);

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment setNameUserProfileView");
        }
    }

    /**
     * Shows the opponent photo and, on the next layout pass, sizes it to a photoSize square. The
     * cast to LinearLayout.LayoutParams needs the photo's parent to be a LinearLayout, and any
     * failure is only logged.
     */
    public synchronized void showOpponentPhoto() {
        try {
            photoOpponentProfileViewBoardGame.setVisibility(View.VISIBLE);

            ViewTreeObserver opponentPhotoViewTreeObserver = photoOpponentProfileViewBoardGame.getViewTreeObserver();
            if (opponentPhotoViewTreeObserver.isAlive()) {
                opponentPhotoViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        try {
                            photoOpponentProfileViewBoardGame.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LinearLayout.LayoutParams)photoOpponentProfileViewBoardGame.getLayoutParams()).width = LayoutMetrics.photoSize;
                            ((LinearLayout.LayoutParams)photoOpponentProfileViewBoardGame.getLayoutParams()).height = LayoutMetrics.photoSize;
                            photoOpponentProfileViewBoardGame.requestLayout();

                            photoOpponentProfileViewBoardGame.setVisibility(View.VISIBLE);

                            DebugLog.log("BoardGameFragment setPhotoOpponentProfileViewUri photoOpponentProfileViewBoardGame photoOpponentProfileViewBoardGameViewTreeObserver is Visibility? " + (photoOpponentProfileViewBoardGame.getVisibility() == View.VISIBLE));


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            DebugLog.log("BoardGameFragment setPhotoOpponentProfileViewUri photoOpponentProfileViewBoardGame is Visibility? " + (photoOpponentProfileViewBoardGame.getVisibility()==View.VISIBLE));

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment setPhotoOpponentProfileViewUri");
            e.printStackTrace();
        }
    }

    /**
     * A null uri hides the user photo entirely. Otherwise the Play services ImageManager loads the
     * image into the view asynchronously, and the view is sized to a photoSize square on the next
     * layout pass.
     */
    public synchronized void setUserPhotoUri(Uri playerPhotoUri) {
        try {

            if (playerPhotoUri != null) {
                ImageManager.create(getContext()).loadImage(photoUserProfileViewBoardGame, playerPhotoUri);

                photoUserProfileViewBoardGame.setVisibility(View.VISIBLE);

                ViewTreeObserver userPhotoViewTreeObserver = photoUserProfileViewBoardGame.getViewTreeObserver();
                if (userPhotoViewTreeObserver.isAlive()) {
                    userPhotoViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            photoUserProfileViewBoardGame.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LinearLayout.LayoutParams)photoUserProfileViewBoardGame.getLayoutParams()).width = LayoutMetrics.photoSize;
                            ((LinearLayout.LayoutParams)photoUserProfileViewBoardGame.getLayoutParams()).height = LayoutMetrics.photoSize;
                            photoUserProfileViewBoardGame.requestLayout();

                        }
                    });

                }

            } else {
                photoUserProfileViewBoardGame.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment setPhotoUserProfileViewUri");
        }

    }

    public synchronized void updateTurnIndicator() {
        try {

            /* sfondo grigio degli indicatori di turno dalla carta 30 in poi */
            if (GameManager.getInstance().getStateGame().getInt("progressivo_carta").intValue() >= 30) {
                segnalatoreGiocatoreTop.setBackgroundResource(R.color.color_grigio);
                segnalatoreGiocatoreBottom.setBackgroundResource(R.color.color_grigio);
            } else {
                segnalatoreGiocatoreTop.setBackgroundResource(R.color.color_giallo_chiaro);
                segnalatoreGiocatoreBottom.setBackgroundResource(R.color.color_giallo_chiaro);
            }

            /* imposto l'indicatore di turno di gioco sul player di turno */
            if (gameState.getInt("giocatore_di_turno").intValue() == 1){
                segnalatoreGiocatoreTop.setVisibility(View.INVISIBLE);
                segnalatoreGiocatoreBottom.setVisibility(View.VISIBLE);
            } else {
                segnalatoreGiocatoreBottom.setVisibility(View.INVISIBLE);
                segnalatoreGiocatoreTop.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) { 	Log.e("RubaMazzetto", "Exception BoardGameFragment setTurnoDiGiocoPhotoUserProfileView: " + e.toString());
        }
    }

    public void refreshCardState(boolean deal) {
    }

    public final void notifyDeckChanged(byte turno, boolean tassare) {
    }

    /**
     * Flies the captured table cards and the played card onto the capturing player's pile, then
     * continues the turn. Each landing calls decrementAnimationCounter, and once all have landed
     * animatePlayerCards runs with all cards set, which leads to nextCardToPlay.
     */
    public void animateBankCardsToPlayer(final MainActivity.CardGameState score) {
        try {
            this.animating = true;

            final byte turno = score.getTurnIndex();

            final CardView topCard = score.getTopCard();

            final List<CardView> bankCards = score.getTableCards();

            // pendingAnimations counts every flight started below; for example, two table cards
            // plus the played card give 3, and the third landing continues the turn. With no card
            // at all the counter is set to 1 and decremented at once, so the turn still moves on.
            if ((pendingAnimations = bankCards.size() + (topCard != null ? 1 : 0)) == 0) {
                pendingAnimations=1;
                decrementAnimationCounter(turno, score);
                return;
            }

            int posx;
            int posy;
            // Player 0's pile is row 5 and player 1's pile is row 6. Any other turn index sends
            // the cards to 0, 0.
            switch (turno) {
                case 0:
                    posx = LayoutMetrics.cardLeft(5, -1);
                    posy = LayoutMetrics.cardTop(5, -1);
                    break;
                case 1:
                    posx = LayoutMetrics.cardLeft(6, -1);
                    posy = LayoutMetrics.cardTop(6, -1);
                    break;
                default:
                    posx = 0;
                    posy = 0;
                    break;
            }

            for (byte i = 0; i < bankCards.size(); i++) {
                final CardView bankCard = bankCards.get(i);
                // Raising each card draws it above the others while it flies.
                boardGameRelativeLayout.bringChildToFront(bankCard);

                // Each delta is the pile position minus the current margin, so a card at left 300
                // flying to a pile at 50 moves -250 on x. fillAfter holds the card at the end spot
                // until its margins are updated.
                Animation flight = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posx - ((RelativeLayout.LayoutParams) bankCard.getLayoutParams()).leftMargin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posy - ((RelativeLayout.LayoutParams) bankCard.getLayoutParams()).topMargin);
                flight.setFillAfter(true);
                flight.setDuration(animationConfig.getMoveDuration());

                final int finalPosx = posx;
                final int finalPosy = posy;
                flight.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        lockBoard(true);

                        // The played card is raised above the flying cards, and for player 1 event
                        // 19 goes to the callback.
                        if(score != null && score.getSelectedCard() != null) {
                            boardGameRelativeLayout.bringChildToFront(score.getSelectedCard());

                            if(callback != null && score.getTurnIndex() == 1)    callback.onGameEvent(19);

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Clearing removes the held translation so the new margins alone place the
                        // card on the pile. Without it the translation would be added on top of
                        // the margins.
                        bankCard.clearAnimation();

                        // A card whose margins already equal the pile position ends the handler
                        // here, without the table update or the counter decrement.
                        if (((RelativeLayout.LayoutParams) bankCard.getLayoutParams()).leftMargin == finalPosx && ((RelativeLayout.LayoutParams) bankCard.getLayoutParams()).topMargin == finalPosy) {
                            return;
                        }
                        ((RelativeLayout.LayoutParams) bankCard.getLayoutParams()).leftMargin = finalPosx;
                        ((RelativeLayout.LayoutParams) bankCard.getLayoutParams()).topMargin = finalPosy;
                        bankCard.requestLayout();

                        // Frees the card's table slot for later adds.
                        tableCards.removeCard(bankCard);

                        decrementAnimationCounter(turno, score);

                        lockBoard(false);
                    }
                });

                bankCard.startAnimation(flight);
            }

            // Unlike the table cards, the played card is not taken out of tableCards here. It is
            // raised again on landing so it lies on top of the pile.
            if(topCard != null){
                boardGameRelativeLayout.bringChildToFront(topCard);

                Animation flight = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posx - ((RelativeLayout.LayoutParams) topCard.getLayoutParams()).leftMargin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posy - ((RelativeLayout.LayoutParams) topCard.getLayoutParams()).topMargin );
                flight.setFillAfter(true);
                flight.setDuration(animationConfig.getMoveDuration());

                final int finalPosx = posx;
                final int finalPosy = posy;
                flight.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        lockBoard(true);
                        if(score != null && score.getTurnIndex() == 1){
                            callback.onGameEvent(17);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        topCard.clearAnimation();

                        if( ((RelativeLayout.LayoutParams) topCard.getLayoutParams()).leftMargin == finalPosx && ((RelativeLayout.LayoutParams) topCard.getLayoutParams()).topMargin == finalPosy) {
                            return;
                        }
                        ((RelativeLayout.LayoutParams) topCard.getLayoutParams()).leftMargin = finalPosx;
                        ((RelativeLayout.LayoutParams) topCard.getLayoutParams()).topMargin = finalPosy;
                        topCard.requestLayout();


                        decrementAnimationCounter(turno, score);

                        lockBoard(false);
                        boardGameRelativeLayout.bringChildToFront(topCard);
                    }
                });

                topCard.startAnimation(flight);
            }

            // Scores update as soon as the flights start, before any card lands.
            scoreUserBoardGameTextView.setText(" " + gameState.getInt("score_score_user"));
            scoreAndroidBoardGameTextView.setText(" " + gameState.getInt("score_score_android"));

        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment animazioneCartaDalBancoAlGiocatore: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Moves the played card onto the table. The target comes from tableCards: the card's existing
     * slot, or else the first free one. On landing the card is added to tableCards, which takes
     * that same first free slot if the table has not changed in between. animatePlayerCards with
     * all cards set then leads to nextCardToPlay.
     */
    public final void animateCardFromPlayerToBank(final MainActivity.CardGameState cardGameState) {
        try {

            final byte turno = cardGameState.getTurnIndex();

            final CardView playedCard = cardGameState.getTopCard();

            boardGameRelativeLayout.bringChildToFront(playedCard);

            final int posx = tableCards.getSlotXFor(playedCard);
            final int posy = tableCards.getSlotYFor(playedCard);


            /* anima la singola carta dalla mano verso il banco */
            Animation flight = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posx - ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).leftMargin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posy - ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).topMargin );
            flight.setFillAfter(true);
            flight.setDuration(animationConfig.getMoveDuration());

            flight.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    lockBoard(true);
                    // Event 17 is sent only for cards whose initial position is 1.
                    if(playedCard != null&&playedCard.getPositionInit() == 1){

                        callback.onGameEvent(17);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    playedCard.clearAnimation();

                    // A card already sitting at its target ends the handler here, so the card is
                    // not added to the table and the chain does not continue.
                    if( ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).leftMargin == posx && ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).topMargin == posy) {
                        return;
                    }
                    ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).leftMargin = posx;
                    ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).topMargin = posy;
                    playedCard.requestLayout();

                    tableCards.addCard(playedCard);

                    animatePlayerCards(turno, true, cardGameState);

                    lockBoard(false);
                }
            });


            playedCard.startAnimation(flight);
        } catch (Exception e) { Log.d("RubaMazzetto", "Exception BoardGameFragment animazioneCartaDalGiocatoreAlBanco: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * One step of a deal: flies a card from the deck to its slot and, on landing, asks
     * dealCardFromDeck for the next card, so a whole deal runs as a chain of animations. A null
     * card ends the chain and clears animating.
     */
    public final synchronized void animateCardFromDeck(final int giocatore, final int mano, final CardView card) {
        try {
            if (card == null) {
                animating = false;
                return;
            }

            /* le carte del giocatore top partono coperte: si muove il dorso del mazzo */
            final ImageView movingView = card.getPositionInit() == 0 ? deckView : card;
            boardGameRelativeLayout.bringChildToFront(movingView);

            int posx;
            int posy;
            // Initial position 0 targets row 3 (the cover row), 1 targets row 2 and 2 targets row
            // 1, each at slot - 1. For example, a bottom card in slot 2 goes to row 2 index 1.
            // Other values fly to 0, 0.
            switch (card.getPositionInit()) {
                case 0:
                    posx = LayoutMetrics.cardLeft(3, card.getOrdinamentoCarta() - 1);
                    posy = LayoutMetrics.cardTop(3, card.getOrdinamentoCarta() - 1);
                    break;
                case 1:
                    posx = LayoutMetrics.cardLeft(2, card.getOrdinamentoCarta() - 1);
                    posy = LayoutMetrics.cardTop(2, card.getOrdinamentoCarta() - 1);
                    break;
                case 2:
                    posx = LayoutMetrics.cardLeft(1, card.getOrdinamentoCarta() - 1);
                    posy = LayoutMetrics.cardTop(1, card.getOrdinamentoCarta() - 1);
                    break;
                default:
                    posx = 0;
                    posy = 0;
                    break;
            }

            Animation flight = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posx - ((RelativeLayout.LayoutParams) movingView.getLayoutParams()).leftMargin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posy - ((RelativeLayout.LayoutParams) movingView.getLayoutParams()).topMargin);
            flight.setDuration(animationConfig.getMoveDuration());
            // Only the deck flight drops its end state, so the deck image returns to the deck when
            // it lands; real cards stay where they land. The accelerating interpolator makes each
            // card speed up toward its slot.
            flight.setFillAfter(card.getPositionInit() != 0);
            flight.setInterpolator(new AccelerateInterpolator());

            final int finalPosx = posx;
            final int finalPosy = posy;
            flight.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    lockBoard(true);
                    callback.onGameEvent(17);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    movingView.clearAnimation();

                    // If the target equals the moving view's current margins, the deal stops here
                    // with animating cleared.
                    if (((RelativeLayout.LayoutParams) movingView.getLayoutParams()).leftMargin == finalPosx && ((RelativeLayout.LayoutParams) movingView.getLayoutParams()).topMargin == finalPosy) {
                        animating = false;
                        return;
                    }

                    // A top card's landing reveals the cover for its slot; the card itself never
                    // moves.
                    if (card.getPositionInit() == 0 && cover != null && cover.length == 3 && card.getOrdinamentoCarta() > 0 && card.getOrdinamentoCarta() <= 3) {
                        cover[card.getOrdinamentoCarta() - 1].setVisibility(View.VISIBLE);
                    }

                    // Table cards are recorded in tableCards so later plays find their slots.
                    if (card.getPositionInit() == 2) {
                        tableCards.addCard(card);
                    }

                    // The deck image keeps its own margins; only real cards take the target
                    // position.
                    if (card.getPositionInit() != 0) {
                        ((RelativeLayout.LayoutParams) card.getLayoutParams()).leftMargin = finalPosx;
                        ((RelativeLayout.LayoutParams) card.getLayoutParams()).topMargin = finalPosy;
                        card.requestLayout();
                    }

                    // Asks for the next card. cardsToDeal was already decremented right after this
                    // flight started.
                    dealCardFromDeck(giocatore, mano);

                    lockBoard(false);
                }
            });

            movingView.startAnimation(flight);
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment animazioneCartaDalMazzo: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * First leg of a play: moves the card to row 7 for player 0, or to row 2 for player 1, at its
     * slot, then hands off to animateCardFromPlayerToBank. Player 1's move lasts 1 ms, so it is
     * effectively immediate.
     */
    public void animateSelectedCardFromPlayer(final MainActivity.CardGameState score) {
        try {

            this.animating = true;

            final byte turno = score.getTurnIndex();
            final CardView playedCard = score.getTopCard();

            final int posx = LayoutMetrics.cardLeft(turno == 0 ? 7 : 2, playedCard.getOrdinamentoCarta() - 1);
            final int posy = LayoutMetrics.cardTop(turno == 0 ? 7 : 2, playedCard.getOrdinamentoCarta() - 1);

            Animation flight = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posx - ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).leftMargin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posy - ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).topMargin );
            flight.setFillAfter(true);
            flight.setDuration(turno != 1 ? animationConfig.getMoveDuration() : 1L);
            flight.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    lockBoard(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // This handler has no already-in-place check: it always sets the margins and
                    // always continues the chain.
                    playedCard.clearAnimation();

                    ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).leftMargin = posx;
                    ((RelativeLayout.LayoutParams) playedCard.getLayoutParams()).topMargin = posy;
                    playedCard.requestLayout();

                    animateCardFromPlayerToBank(score);

                    lockBoard(false);
                }
            });

            playedCard.startAnimation(flight);


        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment animazioneCartaSelezionataDalGiocatore: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * With tutteLeCarte set, it only hides the timer and goes to nextCardToPlay. Otherwise player
     * 1 gets animatePreSelectionCards, which pulses the current hand and makes it clickable. For
     * any other player the played card's cover slides from row 3 onto the card's row-4 slot, and
     * animateSelectedCardFromPlayer continues the play.
     */
    public void animatePlayerCards(final byte turno, final boolean tutteLeCarte, final MainActivity.CardGameState score){
        try {

            this.animating = true;

            if(autoPlayTimerLinearLayout!=null) autoPlayTimerLinearLayout.setVisibility(View.INVISIBLE);

            if(tutteLeCarte) {
                nextCardToPlay();
                return;
            }

            if(turno == 1){
                if(tutteLeCarte){
                    animating = false;

                } else {
                    animatePreSelectionCards();
                }

            } else {

                // The cover slide runs only when the played card's slot is 1 to 3 and that cover
                // exists; otherwise the chain ends with animating cleared.
                if(cover!=null && score!=null&&score.getTopCard()!=null&&score.getTopCard().getOrdinamentoCarta()> 0 && score.getTopCard().getOrdinamentoCarta() <= 3 && cover.length == 3 && cover[score.getTopCard().getOrdinamentoCarta() - 1] != null){
                    notifyDeckChanged((byte) 0, false);
                    final View coverView = cover[score.getTopCard().getOrdinamentoCarta() - 1];

                    Animation flight = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, LayoutMetrics.cardLeft(4, score.getTopCard().getOrdinamentoCarta() - 1) - ((RelativeLayout.LayoutParams)coverView.getLayoutParams()).leftMargin, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, LayoutMetrics.cardTop(4, score.getTopCard().getOrdinamentoCarta() - 1) - ((RelativeLayout.LayoutParams)coverView.getLayoutParams()).topMargin);
                    // The cover does not stay where the slide ends; the end handler hides it
                    // instead.
                    flight.setFillAfter(false);
                    flight.setDuration(animationConfig.getCoverDuration());
                    flight.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            lockBoard(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            cover[score.getTopCard().getOrdinamentoCarta() - 1].setVisibility(View.INVISIBLE);

                            animateSelectedCardFromPlayer(score);


                            lockBoard(false);
                        }
                    });

                    coverView.startAnimation(flight);
                } else {

                    animating = false;
                    notifyDeckChanged((byte) 0, true);

                }
            }
        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment animazioneCarteGiocatore: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Pulses the played card to 1.2 times its size about its centre. When the pulse ends it clears
     * animating and reports the card's seed and symbol to MainActivity.setTurnResult: 0 for a
     * timer-driven play and -1 otherwise. The flag is reset after each report, so one automatic
     * play cannot mark the next.
     */
    public final void animatePostSelectionCard(final CardView selectedCard) {

        try {

            Animation pulse = new ScaleAnimation(1f,1.2f,1f,1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
            pulse.setFillAfter(false);
            pulse.setDuration(animationConfig.getScaleDuration());
            pulse.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    lockBoard(true);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    animating = false;

                    if(mainActivity != null) {
                        mainActivity.setTurnResult(selectedCard.getSeed(), selectedCard.getSymbol(), humanTurn ? 0 : -1);
                    }

                    humanTurn = false;

                    lockBoard(false);
                }
            });

            selectedCard.startAnimation(pulse);

        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment animazioneCarteGiocatoreBottomPostSelezione: " + e.toString());
            e.printStackTrace();
        }
    }

    public final void animatePreSelectionCards(){
        try {
            // The current row follows the same rule as the auto-play timer: round count plus one
            // while a deal hint is pending.
            int index = gameState.getRoundCount() + (gameState.getPlayableCountHint() !=0 ? 1 : 0);

            // A row outside 1 to 6 returns here before any pulse, leaving animating and
            // clickability as they were.
            if (bottomPlayerCards == null ||  (index-1) < 0 || index > 6 || bottomPlayerCards.length != 6) return;

            for (byte i = 0; i < bottomPlayerCards[index-1].length; i++) {

                if (bottomPlayerCards[index-1][i] != null) {

                    //Animazione riga delle 3 carte in mano
                    Animation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );

                    pulse.setFillAfter(false);

                    pulse.setDuration(animationConfig.getScaleDuration());

                    bottomPlayerCards[index-1][i].startAnimation(pulse);
                }

            }

            // Starts the bottom player's choice. Clearing animating lets taps through, and
            // enabling the cards in multiplayer also starts the auto-play timer.
            animating = false;

            setBottomPlayerCardsClickable( true );

        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment animazioneCarteGiocatoreBottomPreSelezione: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Swaps every card bitmap to another deck style and re-runs the panel placements; the views
     * are reused, and only bitmaps and margins change. Nothing happens for a null or blank name,
     * or for one that equals the current type after trimming, such as a space-padded copy of it.
     */
    public void changeCardType(String tipoMazzoSelezionato) {
        try {
            if (tipoMazzoSelezionato != null && !tipoMazzoSelezionato.trim().equals("") && !tipoMazzoSelezionato.trim().equals(this.mazzoTipoCarte)) {


                this.mazzoTipoCarte = tipoMazzoSelezionato.trim();


                ViewTreeObserver livelloUserBoardGameFrameLayoutTreeObserver = livelloUserBoardGameFrameLayout.getViewTreeObserver();
                if (livelloUserBoardGameFrameLayoutTreeObserver.isAlive()) {
                    livelloUserBoardGameFrameLayoutTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            try{

                                // This copy waits for any non-zero width rather than a change from
                                // an earlier width, since the badge may already have been
                                // measured.
                                if(livelloUserBoardGameFrameLayout.getWidth()!=0){

                                    livelloUserBoardGameFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                    ((RelativeLayout.LayoutParams)livelloUserBoardGameFrameLayout.getLayoutParams()).leftMargin = LayoutMetrics.boardWidth - Math.round(((float)LayoutMetrics.userPanelWidth - (float)livelloUserBoardGameFrameLayout.getWidth())/2) - livelloUserBoardGameFrameLayout.getWidth();
                                    ((RelativeLayout.LayoutParams)livelloUserBoardGameFrameLayout.getLayoutParams()).topMargin = LayoutMetrics.userPanelTop;
                                    livelloUserBoardGameFrameLayout.requestLayout();
                                }
                            }catch(Exception e){e.printStackTrace();}
                        }
                    });
                }

                ViewTreeObserver scoreUserBoardGameLinearLayoutViewTreeObserver = scoreUserBoardGameLinearLayout.getViewTreeObserver();
                if (scoreUserBoardGameLinearLayoutViewTreeObserver.isAlive()) {
                    scoreUserBoardGameLinearLayoutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            scoreUserBoardGameLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams)scoreUserBoardGameLinearLayout.getLayoutParams()).leftMargin = Math.round(((float)LayoutMetrics.userPanelWidth - (float)scoreUserBoardGameLinearLayout.getWidth())/2);
                            ((RelativeLayout.LayoutParams)scoreUserBoardGameLinearLayout.getLayoutParams()).topMargin = LayoutMetrics.userPanelTop;
                            scoreUserBoardGameLinearLayout.requestLayout();


                            if(photoUserProfileViewBoardGame!=null && infoUserBoardGameLinearLayout!=null){

                                ((RelativeLayout.LayoutParams)infoUserBoardGameLinearLayout.getLayoutParams()).topMargin = LayoutMetrics.userPanelTop + 5 + scoreUserBoardGameLinearLayout.getHeight();
                                infoUserBoardGameLinearLayout.requestLayout();

                                ((RelativeLayout.LayoutParams)segnalatoreGiocatoreBottom.getLayoutParams()).width = LayoutMetrics.cardLeft(2, 2) - LayoutMetrics.cardLeft(2, 0) + LayoutMetrics.bottomCardWidth;
                                ((RelativeLayout.LayoutParams)segnalatoreGiocatoreBottom.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(2, 0);
                                /* faccio in spazio tra la riga 2° (top) della matrice di carte del bottom player e la riga 1° (bottom) delle carte della board */
                                int segnalatoreGiocatoreBottomTopMargin = LayoutMetrics.cardTop(1, 6) + LayoutMetrics.tableCardHeight;
                                if(segnalatoreGiocatoreBottomTopMargin>LayoutMetrics.cardTop(2, 0)-LayoutMetrics.spacing*2 ) {

                                    segnalatoreGiocatoreBottomTopMargin = segnalatoreGiocatoreBottomTopMargin + (LayoutMetrics.cardTop(2, 0) - segnalatoreGiocatoreBottomTopMargin)/2;

                                } else {

                                    segnalatoreGiocatoreBottomTopMargin = LayoutMetrics.cardTop(2, 0) - LayoutMetrics.spacing*2 ;
                                }
                                ((RelativeLayout.LayoutParams)segnalatoreGiocatoreBottom.getLayoutParams()).topMargin = segnalatoreGiocatoreBottomTopMargin;
                                segnalatoreGiocatoreBottom.requestLayout();


                                ((RelativeLayout.LayoutParams)countdownBottomPlayerTextView.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(2, 2) + LayoutMetrics.bottomCardWidth + LayoutMetrics.spacing;
                                ((RelativeLayout.LayoutParams)countdownBottomPlayerTextView.getLayoutParams()).topMargin = LayoutMetrics.cardTop(2, 0)- LayoutMetrics.spacing*2 ;
                                countdownBottomPlayerTextView.requestLayout();

                            }
                        }
                    });

                }

                ViewTreeObserver modalitaDiGiocoInMultiplayerCustomTextViewTreeObserver = modalitaDiGiocoInMultiplayerCustomTextView.getViewTreeObserver();
                if (modalitaDiGiocoInMultiplayerCustomTextViewTreeObserver.isAlive()) {


                    modalitaDiGiocoInMultiplayerCustomTextViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            try{

                                // This copy runs once on the next layout pass without a width
                                // check. It logs the label's text and size before rotating it as
                                // in onCreateView.
                                modalitaDiGiocoInMultiplayerCustomTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                DebugLog.log("BoardGameFragment modalitaDiGiocoInMultiplayerCustomTextView text: " + modalitaDiGiocoInMultiplayerCustomTextView.getText());
                                DebugLog.log("BoardGameFragment modalitaDiGiocoInMultiplayerCustomTextView width: " + modalitaDiGiocoInMultiplayerCustomTextView.getWidth());
                                DebugLog.log("BoardGameFragment modalitaDiGiocoInMultiplayerCustomTextView height: " + modalitaDiGiocoInMultiplayerCustomTextView.getHeight());

                                ((RelativeLayout.LayoutParams) modalitaDiGiocoInMultiplayerCustomTextView.getLayoutParams()).leftMargin = LayoutMetrics.boardWidth - modalitaDiGiocoInMultiplayerCustomTextView.getWidth() - modalitaDiGiocoInMultiplayerCustomTextView.getHeight();
                                ((RelativeLayout.LayoutParams) modalitaDiGiocoInMultiplayerCustomTextView.getLayoutParams()).topMargin = LayoutMetrics.cardTop(1, 0);
                                modalitaDiGiocoInMultiplayerCustomTextView.requestLayout();

                                modalitaDiGiocoInMultiplayerCustomTextView.setPivotX(modalitaDiGiocoInMultiplayerCustomTextView.getWidth());
                                modalitaDiGiocoInMultiplayerCustomTextView.setPivotY(0);
                                ObjectAnimator anim = ObjectAnimator.ofFloat(modalitaDiGiocoInMultiplayerCustomTextView, "rotation", -90);
                                anim.setDuration(0);
                                anim.start();


                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });
                }

                RelativeLayout.LayoutParams bouquetUserBoardGameLinearLayoutExternalLayoutParams = (RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams();
                bouquetUserBoardGameLinearLayoutExternalLayoutParams.width = LayoutMetrics.cardWidth(false);
                ((RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams()).height = LayoutMetrics.cardHeight(false);
                ((RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(8, -1);
                ((RelativeLayout.LayoutParams)bouquetUserBoardGameLinearLayoutExternal.getLayoutParams()).topMargin = LayoutMetrics.cardTop(8, 1);
                bouquetUserBoardGameLinearLayoutExternal.requestLayout();

                ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).width = LayoutMetrics.cardWidth(false);
                ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).height = LayoutMetrics.cardHeight(false);
                ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(8, -1);
                ((RelativeLayout.LayoutParams)bouquetOpponentBoardGameLinearLayoutExternal.getLayoutParams()).topMargin = LayoutMetrics.cardTop(8, 0);
                bouquetOpponentBoardGameLinearLayoutExternal.requestLayout();

                // Covers and deck take the reloaded back image and their fixed places.
                for (byte i = 0; i < cover.length; i++) {

                    cover[i].setImageBitmap(CardDeckLoader.cardBack);
                    ((RelativeLayout.LayoutParams) cover[i].getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(3, i);
                    ((RelativeLayout.LayoutParams) cover[i].getLayoutParams()).topMargin = LayoutMetrics.cardTop(3, i);
                    cover[i].requestLayout();
                }


                deckView.setImageBitmap(CardDeckLoader.cardBack);
                ((RelativeLayout.LayoutParams) deckView.getLayoutParams()).leftMargin = LayoutMetrics.boardWidth + LayoutMetrics.margin;
                ((RelativeLayout.LayoutParams) deckView.getLayoutParams()).topMargin = LayoutMetrics.deckTop;
                deckView.requestLayout();


                // Same index rule as onCreateView: index i gets the bitmap for symbol i + 1 in the
                // new style.
                for (byte i = 0; i < 10; i++) {

                    denariCards[i].setImageBitmap(CardDeckLoader.getCardBitmap((byte) 100,(byte) (i + 1), mazzoTipoCarte));
                    denariCards[i].requestLayout();

                    coppeCards[i].setImageBitmap(CardDeckLoader.getCardBitmap((byte) 99,(byte) (i + 1), mazzoTipoCarte));
                    coppeCards[i].requestLayout();

                    bastoniCards[i].setImageBitmap(CardDeckLoader.getCardBitmap((byte) 98,(byte) (i + 1), mazzoTipoCarte));
                    bastoniCards[i].requestLayout();

                    spadeCards[i].setImageBitmap(CardDeckLoader.getCardBitmap((byte) 115,(byte) (i + 1), mazzoTipoCarte));
                    spadeCards[i].requestLayout();

                }

                final int finalAutoPlayTimerTopMargin = LayoutMetrics.userPanelTop - LayoutMetrics.margin;
                ViewTreeObserver autoPlayTimerLinearLayoutViewTreeObserver = autoPlayTimerLinearLayout.getViewTreeObserver();
                if (autoPlayTimerLinearLayoutViewTreeObserver.isAlive()) {

                    autoPlayTimerLinearLayoutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            autoPlayTimerLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams)autoPlayTimerLinearLayout.getLayoutParams()).leftMargin = (LayoutMetrics.boardWidth - autoPlayTimerLinearLayout.getWidth())/ 2;
                            ((RelativeLayout.LayoutParams)autoPlayTimerLinearLayout.getLayoutParams()).topMargin = finalAutoPlayTimerTopMargin - autoPlayTimerLinearLayout.getHeight();
                            autoPlayTimerLinearLayout.requestLayout();
                        }
                    });
                }

            }
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment changeTypeCard: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Called once per landed capture flight. Calls at zero or below are ignored, so extra calls
     * cannot push the counter negative. The call that brings it to zero continues with
     * animatePlayerCards with all cards set. Because the method is synchronized, two callers
     * cannot act on the same count.
     */
    public final synchronized void decrementAnimationCounter(final byte turno, final MainActivity.CardGameState score) {
        try {

            if(pendingAnimations<=0)  return;

            pendingAnimations--;

            if(pendingAnimations==0){
                animatePlayerCards(turno, true, score);
            }

        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment decrementaContatoreAnimazioneCarteDalBancoAlGiocatore: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the table from the current game state without animation. It resets the per-game
     * flags, clears the table slots and refills the hand and opening-table arrays from
     * MainActivity.updateCardViews, then places every card view directly. A new game then starts
     * dealing through nextCardToPlay, while a saved game shows a toast and resumes through
     * MainActivity.
     */
    public void layoutTableFromGame() {

        try {

            ((FrameLayout.LayoutParams)boardGameRelativeLayout.getLayoutParams()).width = LayoutMetrics.boardWidth + 2*(LayoutMetrics.topCardHeight + boardMargin);
            ((FrameLayout.LayoutParams)boardGameRelativeLayout.getLayoutParams()).height = LayoutMetrics.boardHeight + LayoutMetrics.topCardHeight;
            // The board grows by one top card height plus boardMargin on each side and by one top
            // card height in height. For example, boardWidth 800, topCardHeight 100 and
            // boardMargin 10 give a width of 1020.
            boardGameRelativeLayout.requestLayout();


            humanTurn = false;
            AnimationSettings.getInstance().reset();

            if(autoPlayTimerLinearLayout!=null) autoPlayTimerLinearLayout.setVisibility(View.INVISIBLE);

            // Table slots are rebuilt below in card order, so they must start empty.
            tableCards.clear();

            GameManager.GameState currentGame = GameManager.getInstance().getStateGame();
            // The dealer number indexes row 0, where the deck image and any undealt cards wait.
            int mazziere = currentGame.getInt("giocatore_mazziere");

            ((RelativeLayout.LayoutParams) deckView.getLayoutParams()).leftMargin = LayoutMetrics.cardLeft(0, mazziere);
            ((RelativeLayout.LayoutParams) deckView.getLayoutParams()).topMargin = LayoutMetrics.cardTop(0, mazziere);
            deckView.requestLayout();
            deckView.setVisibility(View.VISIBLE);

            // Both countdown labels show the turn time in seconds, 20 for 20000 ms, and stay
            // hidden.
            countdownTopPlayerTextView.setText(" " + turnTimeMillis / 1000);
            countdownBottomPlayerTextView.setText(" " + turnTimeMillis / 1000);

            countdownTopPlayerTextView.setVisibility(View.INVISIBLE);
            countdownBottomPlayerTextView.setVisibility(View.INVISIBLE);

            CardView[] cartiCaricate = mainActivity.updateCardViews();

            for (byte i = 0; i < cover.length; i++) {
                cover[i].setVisibility(View.INVISIBLE);
            }
            // Emptying the arrays keeps cards that are absent from the new state from leaving
            // stale entries.
            for (byte i = 0; i < 6; i++) {
                for (byte j = 0; j < 3; j++) {
                    topPlayerCards[i][j] = null;
                    bottomPlayerCards[i][j] = null;
                }
            }
            for (byte i = 0; i < 4; i++) {
                sharedCards[i] = null;
            }

            int posx = 0;
            int posy = 0;

            /* posizioni: 0 giocatore top, 1 giocatore bottom, 2 banco */
            for (int i = 0; i < cartiCaricate.length; i++) {
                CardView cartam = cartiCaricate[i];
                if (cartam == null) continue;

                // Only cards in play fill the arrays. Player cards need hand 1 to 6 and slot 1 to
                // 3, while opening table cards need hand 1 and slot 1 to 4. Bottom cards get this
                // fragment as their click listener but stay unclickable until their hand is
                // offered.
                if (cartam.isInGame()) {
                    if (cartam.getTurnoDiGioco() > 0 && cartam.getTurnoDiGioco() <= 6 && cartam.getOrdinamentoCarta() > 0 && cartam.getOrdinamentoCarta() <= 3) {
                        if (cartam.getPosition() == 0) {
                            if (topPlayerCards != null && topPlayerCards.length == 6 && topPlayerCards[cartam.getTurnoDiGioco() - 1].length == 3) {
                                topPlayerCards[cartam.getTurnoDiGioco() - 1][cartam.getOrdinamentoCarta() - 1] = cartam;
                            }
                        } else if (cartam.getPosition() == 1) {
                            if (bottomPlayerCards != null && bottomPlayerCards.length == 6 && bottomPlayerCards[cartam.getTurnoDiGioco() - 1].length == 3) {
                                bottomPlayerCards[cartam.getTurnoDiGioco() - 1][cartam.getOrdinamentoCarta() - 1] = cartam;
                                cartam.setOnClickListener(this);
                                cartam.setClickable(false);
                            }
                        }
                    }

                    if (cartam.getPosition() == 2 && cartam.getTurnoDiGioco() == 1 && cartam.getOrdinamentoCarta() > 0 && cartam.getOrdinamentoCarta() <= 4) {
                        sharedCards[cartam.getOrdinamentoCarta() - 1] = cartam;
                    }

                    // At the start of a game, top cards go straight to their row-4 slots, while
                    // bottom and table cards wait at the deck for the deal animation.
                    if (currentGame.isStartOfGame()) {
                        switch (cartam.getPosition()) {
                            case 0:
                                posx = LayoutMetrics.cardLeft(4, cartam.getOrdinamentoCarta() - 1);
                                posy = LayoutMetrics.cardTop(4, cartam.getOrdinamentoCarta() - 1);
                                break;

                            case 1:
                            case 2:
                                posx = LayoutMetrics.cardLeft(0, mazziere);
                                posy = LayoutMetrics.cardTop(0, mazziere);
                                break;

                        }
                    } else {
                        // In a resumed game, top cards sit in row 4 with the current hand's covers
                        // shown. Bottom cards of the current hand take row 2, and the others stay
                        // at the deck. Table cards fill row 1 in array order: with two already
                        // placed, the third takes index 2, because getCount is read before
                        // addCard.
                        int currentHand = currentGame.getRoundCount() + (currentGame.getPlayableCountHint() !=0 ? 1 : 0);
                        switch (cartam.getPosition()) {
                            case 0:
                                posx = LayoutMetrics.cardLeft(4, cartam.getOrdinamentoCarta() - 1);
                                posy = LayoutMetrics.cardTop(4, cartam.getOrdinamentoCarta() - 1);
                                if (cartam.getTurnoDiGioco() == currentHand && cover != null && cover.length == 3 && cartam.getOrdinamentoCarta() > 0 && cartam.getOrdinamentoCarta() <= 3) {
                                    cover[cartam.getOrdinamentoCarta() - 1].setVisibility(View.VISIBLE);
                                }
                                break;

                            case 1:
                                posx = cartam.getTurnoDiGioco() == currentHand
                                        ? LayoutMetrics.cardLeft(2, cartam.getOrdinamentoCarta() - 1)
                                        : LayoutMetrics.cardLeft(0, currentGame.getInt("giocatore_mazziere").intValue());
                                posy = cartam.getTurnoDiGioco() == currentHand
                                        ? LayoutMetrics.cardTop(2, cartam.getOrdinamentoCarta() - 1)
                                        : LayoutMetrics.cardTop(0, currentGame.getInt("giocatore_mazziere").intValue());
                                break;

                            case 2:
                                posx = LayoutMetrics.cardLeft(1, tableCards.getCount());
                                posy = LayoutMetrics.cardTop(1, tableCards.getCount());
                                tableCards.addCard(cartam);
                                break;
                            default:
                                break;
                        }
                    }
                } else {

                    // Cards out of play go to player 0's pile in row 5 or to player 1's pile in
                    // row 6.
                    switch (cartam.getPosition()) {
                        case 0:
                            posx = LayoutMetrics.cardLeft(5, -1);
                            posy = LayoutMetrics.cardTop(5, -1);
                            break;
                        case 1:
                            posx = LayoutMetrics.cardLeft(6, -1);
                            posy = LayoutMetrics.cardTop(6, -1);
                            break;
                    }

                }

                ((RelativeLayout.LayoutParams) cartam.getLayoutParams()).leftMargin = posx;
                ((RelativeLayout.LayoutParams) cartam.getLayoutParams()).topMargin = posy;

                cartam.requestLayout();
                cartam.setVisibility(View.VISIBLE);
                // Raising each card in turn draws later cards in the array on top of earlier ones.
                boardGameRelativeLayout.bringChildToFront(cartam);
            }

            // The last card each player won is raised again so it shows on top of its pile.
            if (currentGame.getLastWonCardUser() != null) {
                CardView cardView = getCardView(currentGame.getLastWonCardUser().getSuit(), currentGame.getLastWonCardUser().getValue());
                if(cardView!=null) boardGameRelativeLayout.bringChildToFront(cardView);

            }
            if (currentGame.getLastWonCardOpponent() != null) {
                CardView cardView = getCardView(currentGame.getLastWonCardOpponent().getSuit(), currentGame.getLastWonCardOpponent().getValue());
                if(cardView!=null) boardGameRelativeLayout.bringChildToFront(cardView);

            }

            setUserNameView(GoogleGameManager.getInstance().getNameUserPlayer());
            setOpponentNameView(GoogleGameManager.getInstance().getOpponentName());
            updateUserLevelView();

            setUserPhotoUri(((MainActivity) getActivity()).getUserPhotoUri());


            showOpponentPhoto();

            scoreUserBoardGameTextView.setText(" " + currentGame.getInt("score_score_user"));
            scoreAndroidBoardGameTextView.setText(" " + currentGame.getInt("score_score_android"));

            refreshCardState(true);

            updateTurnIndicator();


            // A resumed game that is not a fresh multiplayer start shows one reused, centred
            // toast, and only while the activity is in the foreground or mainActivity is null.
            if (!currentGame.isStartOfGame() && !currentGame.getBoolean("inizio_partita_multiplayer")) {
                if (mainActivity == null || mainActivity.isInForeground()) {
                    if(continueToast==null){continueToast = Toast.makeText(getActivity(),"Continua partita salvata!",Toast.LENGTH_SHORT);
                        continueToast.setGravity(Gravity.CENTER,0,0);}
                    continueToast.show();
                }
            }
            // A new game hands off to nextCardToPlay, which starts the deal and leaves clearing
            // animating to the end of the deal chain.
            if(currentGame.isStartOfGame()){
                nextCardToPlay();
                return;
            }

            this.animating = false;

            if (mainActivity != null) {
                mainActivity.resumeGame();
            }

        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment disposizioneCarteSulTavoloDaGioco: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Deals the next card of the current deal. cardsToDeal picks the target: 10 to 7 are the four
     * opening table cards, 6 to 4 are three hand cards for one player and 3 to 1 are three for the
     * other. Each call starts one flight and decrements the counter, and the landing calls back
     * here. At zero, MainActivity checks the dealer turn and resumes the game.
     */
    public final synchronized void dealCardFromDeck(int giocatore, int mano) {

        try {

            int remaining = cardsToDeal;

            if(remaining ==0&&mainActivity!=null){
                animating = false;
                mainActivity.checkDealerTurn();
                mainActivity.resumeGame();
                return;
            }

            // Counts out of range end the chain: the first hand accepts up to 10 cards, and hands
            // 2 to 6 accept up to 6.
            if (remaining <= 0 || (mano == 1 && remaining > 10) || (mano > 1 && mano < 7 && remaining > 6)) {
                animating = false;
                return;
            }

            /* "ultima mano!" */
            if (remaining == 5 && (mano == 1 || mano == 6)) {

                // With five cards left in hand 1 or 6, a short toast is shown. Hand 6 announces
                // the last hand, and hand 1 says whose turn it is: the opponent's name in
                // multiplayer when dealer 1 has a non-blank name, otherwise "lui" for dealer 1 and
                // "te" for any other dealer.
                String txtBoxMessage = "";
                if (mano != 1) txtBoxMessage += "Ultima mano!";
                else
                    txtBoxMessage += "Tocca a " + ((gameState.getInt("giocatore_mazziere").intValue() == 1) ? ((GameManager.getInstance().isMultiplayer() && GoogleGameManager.getInstance().getOpponentName() != null && !GoogleGameManager.getInstance().getOpponentName().trim().equals("")) ? GoogleGameManager.getInstance().getOpponentName().trim() : "lui") : "te") + "!";

                if(mainActivity==null||mainActivity.isInForeground()){
                    lastHandToast = Toast.makeText(getActivity(), txtBoxMessage, Toast.LENGTH_SHORT);
                    lastHandToast.show();
                }
            }

            this.animating = true;

            CardView tableCard;

            // Worked through for a first deal with giocatore 0: counts 10 to 7 take sharedCards 0
            // to 3, 6 to 4 take bottomPlayerCards[0][0..2], and 3 to 1 take
            // topPlayerCards[0][0..2]. With giocatore 1 the two players swap.
            switch (cardsToDeal) {

                case 10:
                case 9:
                case 8:
                case 7:

                    tableCard = sharedCards[10 - cardsToDeal];
                    break;

                case 6:
                case 5:
                case 4:

                    tableCard = (giocatore == 1) ? topPlayerCards[mano - 1][6 - cardsToDeal] : bottomPlayerCards[mano - 1][6 - cardsToDeal];
                    break;
                default:

                    tableCard = (giocatore == 1) ? bottomPlayerCards[mano - 1][3 - cardsToDeal] : topPlayerCards[mano - 1][3 - cardsToDeal];
                    break;
            }

            animateCardFromDeck(giocatore, mano, tableCard);

            // Decremented after the flight starts. The landing comes in a later frame, so the next
            // call already sees the new count.
            cardsToDeal--;
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment distribuisciCarteDalMazzo: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the view for a seed and symbol. Symbols 1 to 10 map to index symbol - 1, and seeds
     * 100, 99, 98 and 115 pick the denari, coppe, bastoni and spade arrays. An unknown seed or
     * symbol gives null; for example, seed 100 with symbol 0 returns null before the switch.
     */
    public CardView getCardView(byte seed, byte symbol) {
        if(symbol < 1 || symbol > 10) return null;

        try {
            switch (seed) {
                case 100:
                    return denariCards[--symbol];
                case 99:
                    return coppeCards[--symbol];
                case 98:
                    return bastoniCards[--symbol];
                case 115:
                    return spadeCards[--symbol];
                default:
                    break;
            }
        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment getCardView: " + e.toString());
            e.printStackTrace();
        }

        return null;
    }

    public boolean isAnimating() {
        return animating;
    }

    public final synchronized void lockBoard(boolean lock) {
    }

    /**
     * Picks the step after a deal or a move. A non-zero deal hint starts a new deal of that many
     * cards for the next hand. Otherwise, in single player at the dealer's last-card step, a
     * single remaining bottom card is played automatically. Anything else returns control to
     * MainActivity.resumeGame.
     */
    public final synchronized void nextCardToPlay() {
        try {

            animating = false;

            updateTurnIndicator();

            if (gameState.getPlayableCountHint() != 0) {
                cardsToDeal = gameState.getPlayableCountHint();
                dealCardFromDeck(gameState.getInt("giocatore_mazziere"), gameState.getRoundCount() + 1);
            } else {
                int mazziere = gameState.getInt("giocatore_mazziere");
                CardView next = null;

                /* all'ultima carta della mano in single player, l'unica carta rimasta viene giocata automaticamente */
                if ((mazziere == 1 && gameState.getInt("progressivo_carta").intValue() == 35)
                        || (gameState.getInt("giocatore_mazziere").intValue() == 0 && gameState.getInt("progressivo_carta").intValue() == 34)) {
                    // The last-card step is progress value 35 for dealer 1 and 34 for dealer 0.
                    // The card in row roundCount - 1 is played only when exactly one is left; with
                    // two left, nothing is played.
                    if (bottomPlayerCards != null && bottomPlayerCards.length == 6) {
                        CardView lastCard = null;
                        byte count = 0;
                        for (byte i = 0; i < 3; i++) {
                            if (bottomPlayerCards[gameState.getRoundCount() - 1][i] != null) {
                                count++;
                                lastCard = bottomPlayerCards[gameState.getRoundCount() - 1][i];
                            }
                        }
                        if (!GameManager.getInstance().isMultiplayer() && count == 1) {
                            next = lastCard;
                        }
                    }
                }

                if (next != null) {
                    onClick(next);
                } else {
                    animating = false;
                    if (mainActivity != null) {
                        mainActivity.resumeGame();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception BoardGameFragment nextCardToPlay: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on a bottom card, and also the automatic plays that call it directly. The
     * auto-play timer is cancelled before the animating check, so even an ignored tap stops it. An
     * accepted card loses its listener and its array slot, the current row goes unclickable, and
     * the pulse in animatePostSelectionCard reports the play.
     */
    @Override
    public void onClick(View v) {

        try {

            if (autoPlayTimer != null) autoPlayTimer.cancel();
            if(isAnimating()||v==null) return;
            /* blocco ed animo */
            animating = true;

            setBottomPlayerCardsClickable(false);
            v.setOnClickListener(null);

            byte turno = ((CardView)v).getTurnoDiGioco();
            // Clearing the slot keeps the card out of later row scans, such as the auto-play pick
            // and the last-card check.
            if (bottomPlayerCards != null && turno > 0 && bottomPlayerCards.length == 6 && turno <= 6 && ((CardView)v).getOrdinamentoCarta() > 0 && ((CardView)v).getOrdinamentoCarta() <= 3)
                bottomPlayerCards[turno - 1][((CardView)v).getOrdinamentoCarta() - 1] = null;

            animatePostSelectionCard(((CardView)v));

        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment onClick: " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Sets clickability for the cards left in the current hand row, found by the same rule as
     * animatePreSelectionCards. Enabling in multiplayer also starts the ten-second auto-play
     * timer; disabling leaves the timer as it is.
     */
    public final void setBottomPlayerCardsClickable(boolean clickable) {
        try {

            int index = gameState.getRoundCount() + (gameState.getPlayableCountHint() !=0 ? 1 : 0);

            if (bottomPlayerCards == null ||  (index-1) < 0 || index > 6 || bottomPlayerCards.length != 6) return;

            for (byte i = 0; i < bottomPlayerCards[index-1].length; i++) {

                if (bottomPlayerCards[index-1][i] != null) {

                    bottomPlayerCards[index-1][i].setClickable(clickable);

                }
            }

            if(GameManager.getInstance().isMultiplayer() && clickable && autoPlayTimer != null) { autoPlayTimer.start();}

        } catch (Exception e) { Log.e("RubaMazzetto", "Exception BoardGameFragment setClickableCardViewsBottomPlayer: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Orders card views by symbol ascending, ignores seed, and puts null after any card: symbol 3
     * before 7 gives -1, and two nulls give 0. It implements the raw Comparator, so compare casts
     * both arguments to CardView.
     */
    public class CardComparator implements Comparator {

        public int compareCards(CardView o1, CardView o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            } else {

                if (o1.getSymbol() < o2.getSymbol()) {
                    return -1;
                } else if (o1.getSymbol() > o2.getSymbol()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareCards((CardView) o1, (CardView) o2);
        }
    }

    /**
     * An ImageView for one card that also carries its game data. Seed and symbol are fixed at
     * construction; position, initial position, hand number, slot and the in-play flag are set
     * from outside. Position 0 is the top player, 1 the bottom player and 2 the table. As an inner
     * class, each instance is tied to the fragment that created it.
     */
    public class CardView extends ImageView {
        public byte position;
        /**
         * Where the card starts its deal flight, kept apart from its current position.
         */
        public byte initialPosition;
        public boolean inGame;
        /**
         * Hand number 1 to 6 for hand cards; opening table cards use 1.
         */
        public byte turnNumber;
        /**
         * Slot number counted from 1: 1 to 3 in a hand, 1 to 4 on the opening table.
         */
        public byte ordering;
        public byte seed;
        public byte symbol;

        public boolean isInGame() {return inGame;}

        public CardView(Context context, byte seed, byte symbol, Bitmap card) {
            super(context);
            this.seed = seed;
            this.symbol = symbol;

            if (card != null) {
                this.setImageBitmap(card);
            }
        }

        public byte getOrdinamentoCarta() {return ordering;}

        public byte getPosition() {return position;}

        public byte getPositionInit() {return initialPosition;}

        public byte getSeed() {
            return seed;
        }

        public byte getSymbol() {
            return symbol;
        }

        public byte getTurnoDiGioco() {
            return turnNumber;
        }

        public void setBitmap(Bitmap card) {
            // A null bitmap keeps the current image.
            if (card == null) {
                return;
            }
            this.setImageBitmap(card);
        }

        public void setGameIn(boolean value) {this.inGame = value;}

        public void setOrdinamentoCarta(byte value) {this.ordering = value;}

        public void setPosition(byte value) {this.position = value;}

        public void setPositionInit(byte value) {this.initialPosition = value;}

        public void setTurnoDiGioco(byte value) {this.turnNumber = value;}

    }

    /** Carte presenti sul banco */
    public static class TableCards {
        /**
         * The one shared instance; because it is static it outlives any single fragment.
         */
        public static TableCards instance;
        /**
         * Twelve table slots where null means free, with count tracking the filled ones.
         */
        public CardView[] container = new CardView[12];
        public int count;

        /**
         * Creates the instance lazily; synchronized so concurrent first calls get the same object.
         */
        public static synchronized TableCards getInstance() {
            if (instance == null) {
                instance = new TableCards();
            }
            return instance;
        }

        public TableCards() {
            count = 0;
            for (byte i = 0; i < container.length; i++) {
                container[i] = null;
            }
        }

        /**
         * Ignores null and a card already present by identity; otherwise the card fills the lowest
         * free slot. Removals leave holes that are reused first: with slots 0 to 2 full and slot 1
         * removed, the next card goes to slot 1. When all twelve slots are full the card is not
         * stored and count is unchanged.
         */
        public void addCard(CardView card) {
            if (card == null) return;
            for (byte i = 0; i < container.length; i++) {
                if (card == container[i]) return;
            }
            for (byte i = 0; i < container.length; i++) {
                if (container[i] == null) {
                    container[i] = card;
                    count++;
                    break;
                }
            }
        }

        /**
         * Matches by seed and symbol rather than identity; returns -1 for null or no match.
         */
        public final int indexOfCard(CardView card) {
            if (card == null) return -1;
            for (byte i = 0; i < container.length; i++) {
                if (container[i] != null && container[i].getSeed() == card.getSeed() && container[i].getSymbol() == card.getSymbol()) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Indexes of 12 and above fall back to slot 0.
         */
        public synchronized int getSlotX(byte i) {
            return LayoutMetrics.cardLeft(1, (i >= container.length) ? 0 : i);
        }

        /**
         * Returns the x of the card's current slot, else of the first free slot, else of slot 0
         * when the table is full. animateCardFromPlayerToBank aims a card with it before addCard
         * stores it.
         */
        public synchronized int getSlotXFor(CardView card) {
            int slot = indexOfCard(card);
            if (slot >= 0)
                return getSlotX((byte) slot);
            for (byte i = 0; i < container.length; i++) {
                if (container[i] == null) {
                    return LayoutMetrics.cardLeft(1, i);
                }
            }
            return LayoutMetrics.cardLeft(1, 0);
        }

        public int getCount() {
            return count;
        }

        public synchronized int getSlotY(byte i) {
            return LayoutMetrics.cardTop(1, (i >= container.length) ? 0 : i);
        }

        /**
         * Chooses the slot the same way as getSlotXFor, for the y coordinate.
         */
        public synchronized int getSlotYFor(CardView card) {
            int slot = indexOfCard(card);
            if (slot >= 0)
                return getSlotY((byte) slot);
            for (byte i = 0; i < container.length; i++) {
                if (container[i] == null) {
                    return LayoutMetrics.cardTop(1, i);
                }
            }
            return LayoutMetrics.cardTop(1, 0);
        }

        /**
         * Frees the card's slot by identity and decrements count; an absent card changes nothing.
         */
        public void removeCard(CardView card) {
            if (card == null) return;
            for (byte i = 0; i < container.length; i++) {
                if (container[i] != null && container[i] == card) {
                    container[i] = null;
                    count--;
                    break;
                }
            }
        }

        public void clear() {
            for (byte i = 0; i < container.length; i++) {
                container[i] = null;
            }
            count = 0;
        }
    }
}

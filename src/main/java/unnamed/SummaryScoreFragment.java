/*
 * Shows the score summary screen of a card game: onCreateView binds the layout's views and
 * animations, then calls showScore with the scores and end flag taken from the fragment arguments.
 * showScore fills the point and win counters from the shared GameManager state and refreshes both
 * player headers, the user's through updateUserProfile. At game end it shows a win, draw or lose
 * message that blinks through two animations chained on scoreVisible. Button clicks and a win are
 * forwarded as integer action codes to the host activity, which onAttach requires to be a
 * GameCallback.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import it.dt.rubamazzetto.ui.CustomApplication;
import it.dt.rubamazzetto.ui.CustomButton;
import it.dt.rubamazzetto.ui.CustomTextView;
import it.dt.rubamazzetto.ui.R;

public class SummaryScoreFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach to the host activity; receives the button codes from onClick and code 19
	 * from showScore on a win.
	 */
	public GameCallback listener;
	public CustomTextView userHeaderView;
    public CustomTextView androidHeaderView;
    public CustomTextView resultTextView;
    public LinearLayout userHeaderLayout;
    public LinearLayout opponentHeaderLayout;
    public CustomTextView userNameView;
    public CustomTextView opponentNameView;
    public ImageView userPhotoView;
    public ImageView opponentPhotoView;
    public CustomTextView userScoreView;
    public CustomTextView androidScoreView;
    public CustomTextView userWinnerView;
    public CustomTextView androidWinnerView;
    public CustomButton newGameButton;
    public CustomButton menuButton;
    public LinearLayout footerLayout;
    public Animation showAnimation;
    public Animation hideAnimation;
    public LinearLayout winnerLayout;
    /**
     * False while the end-of-game result blinks; the animation listeners set up in onCreateView
     * keep restarting each other only while it stays false.
     */
    public boolean scoreVisible = false;

    public SummaryScoreFragment() {
	}

	/**
	 * Synchronized so overlapping refreshes of the user header do not interleave. Any exception is
	 * logged and swallowed, so the header can be left partly updated.
	 */
	public synchronized void updateUserProfile() {
		try {
			DebugLog.log("SummaryScoreFragment setPhotoUserProfileView CustomApplication.getMainActivity() != null? " + (CustomApplication.getMainActivity() != null));
			// The main activity is null-checked before each use because it may not exist when this
			// runs.
			if (CustomApplication.getMainActivity() != null)
				DebugLog.log("SummaryScoreFragment setPhotoUserProfileView CustomApplication.getMainActivity().getPhotoUserProfileViewUri() != null? " + (CustomApplication.getMainActivity().getUserPhotoUri() != null));
			// With a photo URI the image loads through ImageManager; otherwise the bundled
			// empty-person drawable is shown.
			if (CustomApplication.getMainActivity() != null && CustomApplication.getMainActivity().getUserPhotoUri() != null) {
				ImageManager.create(getContext()).loadImage(userPhotoView, CustomApplication.getMainActivity().getUserPhotoUri());
			}
			else {
				userPhotoView.setImageResource(R.drawable.person_image_empty);
			}
			userPhotoView.setVisibility(View.VISIBLE);
			ViewTreeObserver viewTreeObserver = userPhotoView.getViewTreeObserver();
			// A dead observer cannot take listeners, so in that case the resize is skipped and the
			// photo keeps its layout size.
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						try {
							// Removed first so the resize runs once, on the first layout pass
							// after registration, not on every later layout.
							userPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).height = LayoutMetrics.photoSize;
							((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).width = LayoutMetrics.photoSize;
							// Changing the LayoutParams fields in place does not relayout by
							// itself, so one is requested; the cast assumes a LinearLayout parent
							// and any failure is only printed.
							userPhotoView.requestLayout();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			DebugLog.log("SummaryScoreFragment setPhotoUserProfileView GoogleGameManager.getInstance().getNameUserPlayer(): " + GoogleGameManager.getInstance().getNameUserPlayer());
			if (CustomApplication.getMainActivity() != null)
				DebugLog.log("SummaryScoreFragment setPhotoUserProfileView CustomApplication.getMainActivity().getPhotoUserProfileViewUri() != null? " + (CustomApplication.getMainActivity().getUserPhotoUri() != null));
			// A null or empty player name falls back to the user team string; both branches append
			// a trailing space.
			if (GoogleGameManager.getInstance().getNameUserPlayer() != null && !GoogleGameManager.getInstance().getNameUserPlayer().equals(""))
				userNameView.setText(GoogleGameManager.getInstance().getNameUserPlayer() + " ");
			else {
				userNameView.setText(getResources().getString(R.string.user_team_name) + " ");
			}
			userNameView.setVisibility(View.VISIBLE);
			userHeaderLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e("RubaMazzetto", "Exception BoardGameFragment setPhotoUserProfileViewUri");
			e.printStackTrace();
		}
	}

	/**
	 * user and opponent are the points shown; isEnd chooses between showing the final result and
	 * hiding it. Example: 5 and 3 with isEnd true show the winner text, start the blink and send
	 * action 19.
	 */
	public void showScore(int user, int opponent, boolean isEnd) {
		userScoreView.setText("" + user);
		androidScoreView.setText("" + opponent);
		// The multiplayer flag picks which pair of win counters in the shared game state is
		// displayed.
		if (GameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
		{
			userWinnerView.setText("" + GameManager.getInstance().getStateGame().getInt("winner_multiplayer_game_user"));
			androidWinnerView.setText("" + GameManager.getInstance().getStateGame().getInt("winner_multiplayer_game_opponent"));
		}
		else {
			userWinnerView.setText("" + GameManager.getInstance().getStateGame().getInt("winner_singleplayer_game_user"));
			androidWinnerView.setText("" + GameManager.getInstance().getStateGame().getInt("winner_singleplayer_game_opponent"));
		}
		// The footer is hidden in multiplayer games; the null check covers a layout without that
		// view.
		if (footerLayout != null)
			footerLayout.setVisibility(GameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer") ? View.GONE : View.VISIBLE);
		winnerLayout.setVisibility(View.VISIBLE);
		updateUserProfile();
		opponentPhotoView.setImageResource(R.drawable.person_image_empty);
		opponentPhotoView.setVisibility(View.VISIBLE);
		ViewTreeObserver viewTreeObserver = opponentPhotoView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {
						opponentPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						((LinearLayout.LayoutParams) opponentPhotoView.getLayoutParams()).height = LayoutMetrics.photoSize;
						((LinearLayout.LayoutParams) opponentPhotoView.getLayoutParams()).width = LayoutMetrics.photoSize;
						opponentPhotoView.requestLayout();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Opponent name order: a non-empty name from GoogleGameManager, else empty text in
		// multiplayer, else the android team string.
		if (GoogleGameManager.getInstance().getOpponentName() != null && !GoogleGameManager.getInstance().getOpponentName().equals(""))
			opponentNameView.setText(" " + GoogleGameManager.getInstance().getOpponentName());
		else if (GameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
			opponentNameView.setText("");
		else
			opponentNameView.setText("" + getResources().getString(R.string.android_team_name));
		opponentNameView.setVisibility(View.VISIBLE);
		opponentHeaderLayout.setVisibility(View.VISIBLE);
		// Must be set before showAnimation starts, since its end listener reads this flag to
		// decide whether to keep blinking.
		scoreVisible = !isEnd;
		if (isEnd) {
			// Equal scores, e.g. 4 and 4, give the draw text; 3 against 5 gives the lose text.
			resultTextView.setText(user > opponent ? R.string.winner_summary_score : (user == opponent ? R.string.equal_summary_score : R.string.lose_summary_score));
			resultTextView.setVisibility(View.VISIBLE);
			resultTextView.startAnimation(showAnimation);
			if (user > opponent && listener != null)
				listener.onAction(19);
		}
		else {
			// Cancels a running blink; with scoreVisible now true the end listeners will not
			// restart it.
			resultTextView.clearAnimation();
			resultTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement GameCallback.
		listener = (GameCallback) activity;
	}

	@Override
	public void onClick(View v) {
		// The local listener stays null for unknown view ids, so only the four summary buttons
		// dispatch: details 12, new game 24, menu 32, share 23.
		GameCallback listener = null;
		int listenerCode = 0;
		if (v.getId() == R.id.detailsScoreCustomButton) {
			listenerCode = 12;
			listener = this.listener;
		}
		else if (v.getId() == R.id.newGameSummaryCustomButton) {
			listenerCode = 24;
			listener = this.listener;
		}
		else if (v.getId() == R.id.menuGameSummaryCustomButton) {
			listenerCode = 32;
			listener = this.listener;
		}
        else if (v.getId() == R.id.shareGameSummaryCustomButton){
            listenerCode = 23;
            listener = this.listener;
        }
		// Also stops a click that arrives before onAttach has set the listener.
		if (listener == null)
			return;
		listener.onAction(listenerCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_summary_score, container, false);

		Button detailsButton = (Button) view.findViewById(R.id.detailsScoreCustomButton);
		detailsButton.setOnClickListener(this);

		newGameButton = (CustomButton) view.findViewById(R.id.newGameSummaryCustomButton);
		newGameButton.setOnClickListener(this);

		menuButton = (CustomButton) view.findViewById(R.id.menuGameSummaryCustomButton);
		menuButton.setOnClickListener(this);

		footerLayout = (LinearLayout) view.findViewById(R.id.footerSummaryScoreLinearLayout);
		winnerLayout = (LinearLayout) view.findViewById(R.id.winnerGameSummaryLinearLayout);

		CustomTextView headerTextView = (CustomTextView) view.findViewById(R.id.titleSummaryScore);
		headerTextView.setText(" " + getActivity().getResources().getString(R.string.title_summary_score));
        // Gestione animazione notifica
        showAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.accendi_esito_partita_animazione);
        hideAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.spegni_esito_partita_animazione);
        resultTextView = (CustomTextView) view.findViewById(R.id.headerHalfTextView);
        // Each end listener starts the other animation, giving an endless show and hide blink
        // until scoreVisible becomes true.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
				if (!scoreVisible)
					resultTextView.startAnimation(hideAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
				if (!scoreVisible)
					resultTextView.startAnimation(showAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

		userHeaderView = (CustomTextView) view.findViewById(R.id.headerUserTextView);
		androidHeaderView = (CustomTextView) view.findViewById(R.id.headerAndroidTextView);

		userNameView = (CustomTextView) view.findViewById(R.id.nameUserTextViewSummaryScore);
		opponentNameView = (CustomTextView) view.findViewById(R.id.nameOpponentTextViewSummaryScore);

		userHeaderLayout = (LinearLayout) view.findViewById(R.id.headerUserLinearLayoutSummaryScore);
		opponentHeaderLayout = (LinearLayout) view.findViewById(R.id.headerOpponentLinearLayoutSummaryScore);

		userScoreView = (CustomTextView) view.findViewById(R.id.punteggioUserTextView);
		androidScoreView = (CustomTextView) view.findViewById(R.id.punteggioAndroidTextView);

		userWinnerView = (CustomTextView) view.findViewById(R.id.winnerGameUserTextView);
		androidWinnerView = (CustomTextView) view.findViewById(R.id.winnerGameAndroidTextView);

        CustomButton shareButton = (CustomButton) view.findViewById(R.id.shareGameSummaryCustomButton);
        shareButton.setOnClickListener(this);

		userPhotoView = (ImageView) view.findViewById(R.id.photoUserProfileViewSummaryScore);
		opponentPhotoView = (ImageView) view.findViewById(R.id.photoOpponentProfileViewSummaryScore);

		// Runs after every view is bound, since showScore touches all of them. getArguments() must
		// be non-null; missing keys default to 0 points each and a finished game.
		showScore(getArguments().getInt("PUNTEGGIO_COPPIA_UTENTE", 0), getArguments().getInt("PUNTEGGIO_COPPIA_ANDROID", 0), getArguments().getBoolean("FINE_PARTITA", true));
		return view;
	}
}

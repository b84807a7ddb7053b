/*
 * Android fragment that shows the score details of a hand: the cards listed for the user and for
 * the opponent side, each side's points, names, photos, and a face icon comparing the two scores.
 * onCreate reads the page and the card-deck style from the arguments. onCreateView inflates the
 * layout, looks up the views, prebuilds forty card images (values 1 to 10 in four suits) at 0.8
 * scale and then calls refreshDetails. refreshDetails rebuilds both card columns from the lists
 * given through setUserCards and setAndroidCards and reads the scores from GameManager's state.
 * updateCardImages redraws the cached images when the deck style changes.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import it.dt.rubamazzetto.ui.CustomApplication;
import it.dt.rubamazzetto.ui.CustomTextView;
import it.dt.rubamazzetto.ui.R;

import java.util.List;

public class ScoreDetailsFragment extends Fragment {
    /**
     * Stay null until onCreateView runs. refreshDetails checks them to know whether the view
     * exists yet.
     */
    public LinearLayout userCardsLayout = null;
    public LinearLayout androidCardsLayout = null;
    public CustomTextView userScoreView = null;
    public CustomTextView androidScoreView = null;
    public CustomTextView userNameView;
    public ImageView userPhotoView;
    public int currentPage;
    public CustomTextView headerUserTextView;
    public CustomTextView headerAndroidTextView;
    public CustomTextView androidTeamNameView;
    public LinearLayout headerUserLayout;
    public LinearLayout headerAndroidLayout;
    public ImageView faceImageView;
    /**
     * Deck-style key passed to CardDeckLoader for every card bitmap. It is stored trimmed when
     * changed through updateCardImages.
     */
    public String cardType;
    public ImageView androidPhotoView;

    public ScrollView userScrollView;
    public ScrollView androidScrollView;

    /**
     * Hold GameManager.Card entries or null. A null entry becomes an invisible placeholder slot.
     * Both lists must be non-null before refreshDetails runs, since it calls size() on each.
     */
    public List androidCards;
    public List userCards;

    /**
     * One cached view per card of each suit, indexed by card value minus one, so value 1 is index
     * 0 and value 10 is index 9. The same view is reused every time that card is shown.
     */
    public ImageView[] denariImages = new ImageView[10];
    public ImageView[] cupsImages = new ImageView[10];
    public ImageView[] swordsImages = new ImageView[10];
    public ImageView[] clubsImages = new ImageView[10];

    public void setAndroidCards(List androidCards) {
        this.androidCards = androidCards;
    }

    public void setUserCards(List userCards) {
        this.userCards = userCards;
    }

    public void updateCardImages(String cardType) {
        // Returns without work for null or blank input, or when the trimmed style equals the
        // current one. For example, current "A" and argument " A " changes nothing.
        if (cardType == null || cardType.trim().equals("") || cardType.trim().equals(this.cardType))
            return;
        this.cardType = cardType.trim();
        // Index i gives card value i + 1. The suit letters 'd', 'c', 's' and 'b' select the
        // denari, cups, swords and clubs arrays, matching the switch in refreshDetails.
        // requestLayout follows each new bitmap so the view is measured again.
        for (byte i = 0; i < 10; i++) {
            denariImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 'd', (byte)(i + 1), this.cardType), 0.8f, 0.8f));
            denariImages[i].requestLayout();
            cupsImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 'c', (byte)(i + 1), this.cardType), 0.8f, 0.8f));
            cupsImages[i].requestLayout();
            swordsImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 's', (byte)(i + 1), this.cardType), 0.8f, 0.8f));
            swordsImages[i].requestLayout();
            clubsImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 'b', (byte)(i + 1), this.cardType), 0.8f, 0.8f));
            clubsImages[i].requestLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle. The page defaults to 0, and TYPE_CARD is null when absent.
        this.currentPage = arguments.getInt("CURRENT_PAGE", 0);
        this.cardType = arguments.getString("TYPE_CARD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_item_details_score, container, false);
        this.userCardsLayout = root.findViewById(R.id.elencoCarteUtenteLinearLayout);
        this.androidCardsLayout = root.findViewById(R.id.elencoCarteAndroidLinearLayout);
        this.faceImageView = root.findViewById(R.id.dettaglioFaceHeaderImageView);

        this.userScoreView = root.findViewById(R.id.dettaglioPuntiUtenteTextView);
        this.androidScoreView = root.findViewById(R.id.dettaglioPuntiAndroidTextView);
        this.userNameView = root.findViewById(R.id.nameUserTextViewDetailsScore);
        this.androidTeamNameView = root.findViewById(R.id.nameAndroidTextViewDetailsScore);

        this.headerUserTextView = root.findViewById(R.id.tuHeaderUtenteTextViewDetailsScore);
        this.headerAndroidTextView = root.findViewById(R.id.luiHeaderAndroidTextViewDetailsScore);
        this.headerUserLayout = root.findViewById(R.id.headerUserLinearLayoutDetailsScore);
        this.headerAndroidLayout = root.findViewById(R.id.headerAndroidLinearLayoutDetailsScore);
        this.userPhotoView = root.findViewById(R.id.photoUserProfileViewDetailsScore);
        this.androidPhotoView = root.findViewById(R.id.photoAndroidProfileViewDetailsScore);
        this.userScrollView = root.findViewById(R.id.elencoCarteUtenteScrollView);
        this.androidScrollView = root.findViewById(R.id.elencoCarteAndroidScrollView);

        // Builds the cached card views once per view creation, with the application context, using
        // the style read in onCreate.
        for (byte i = 0; i < 10; i++) {
            this.denariImages[i] = new ImageView(getActivity().getApplicationContext());
            this.denariImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 'd', (byte)(i + 1), cardType), 0.8f, 0.8f));
            this.cupsImages[i] = new ImageView(getActivity().getApplicationContext());
            this.cupsImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 'c', (byte)(i + 1), cardType), 0.8f, 0.8f));
            this.swordsImages[i] = new ImageView(getActivity().getApplicationContext());
            this.swordsImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 's', (byte)(i + 1), cardType), 0.8f, 0.8f));
            this.clubsImages[i] = new ImageView(getActivity().getApplicationContext());
            this.clubsImages[i].setImageBitmap(LayoutMetrics.scaleBitmap(CardDeckLoader.getCardBitmap((byte) 'b', (byte)(i + 1), cardType), 0.8f, 0.8f));
        }
        // Runs after every view field is assigned, because refreshDetails reads them all.
        refreshDetails();
        return root;
    }

    public void refreshDetails() {
        // Guards calls made before onCreateView has looked up the layouts.
        if (this.userCardsLayout == null || this.androidCardsLayout == null)
            return;

        // The game state is fetched once here and read at the end for both scores.
        final GameManager.GameState statoGioco = GameManager.getInstance().getStateGame();

        loadUserPhoto();
        // The opponent photo is always the empty-person placeholder.
        this.androidPhotoView.setImageResource(R.drawable.person_image_empty);

        androidPhotoView.setVisibility(View.VISIBLE);
        // The listener unregisters itself on its first callback, so the square photoSize is
        // applied once, after the first layout pass has given the view its LinearLayout params.
        ViewTreeObserver vto = this.androidPhotoView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    try {
                        androidPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        ((LinearLayout.LayoutParams) androidPhotoView.getLayoutParams()).width = LayoutMetrics.photoSize;
                        ((LinearLayout.LayoutParams) androidPhotoView.getLayoutParams()).height = LayoutMetrics.photoSize;

                        androidPhotoView.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Name choice: a non-empty opponent name wins, shown with a leading space. Otherwise an
        // empty name is shown when the multiplayer-start flag is set, and the default team name
        // otherwise.
        if (GoogleGameManager.getInstance().getOpponentName() != null && (!GoogleGameManager.getInstance().getOpponentName().equals(""))) {
            androidTeamNameView.setText(" " + GoogleGameManager.getInstance().getOpponentName());
        } else if (GameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
            androidTeamNameView.setText("");
        } else {
            androidTeamNameView.setText("" + getResources().getString(R.string.android_team_name));
        }

        androidTeamNameView.setVisibility(View.VISIBLE);
        headerAndroidLayout.setVisibility(View.VISIBLE);
        //elimina le carte dalla vista che conterrà le carte di utente e Android, prima di visualizzarle
        userCardsLayout.removeAllViews();
        // Clearing both columns detaches the cached card views from their previous parent, since
        // Android lets a view have only one parent at a time.
        androidCardsLayout.removeAllViews();

        byte currentSuit;
        ImageView currentImageView;
        // Each card maps to its cached view by suit and value. For example, value 7 of suit 's'
        // gives swordsImages[6]. An unknown suit letter falls back to the cups array.
        for (byte i = 0; i < userCards.size(); i++) {
            GameManager.Card currentCard = (GameManager.Card) userCards.get(i);
            if (currentCard != null) {
                currentSuit = currentCard.getSuit();
                switch (currentSuit) {
                    case 'd':
                        currentImageView = denariImages[currentCard.getValue() - 1];
                        break;
                    case 'c':
                        currentImageView = cupsImages[currentCard.getValue() - 1];
                        break;
                    case 's':
                        currentImageView = swordsImages[currentCard.getValue() - 1];
                        break;
                    case 'b':
                        currentImageView = clubsImages[currentCard.getValue() - 1];
                        break;
                    default:
                        currentImageView = cupsImages[currentCard.getValue() - 1];
                }
                userCardsLayout.addView(currentImageView);
            } else {
                // addView must come first because it gives the new view default LinearLayout
                // params, which are cast and sized next. INVISIBLE keeps the card-sized slot in
                // the column while hiding it.
                currentImageView = new ImageView(getActivity().getApplicationContext());
                 userCardsLayout.addView(currentImageView);
                ((LinearLayout.LayoutParams) currentImageView.getLayoutParams()).width = LayoutMetrics.cardWidth;
                ((LinearLayout.LayoutParams) currentImageView.getLayoutParams()).height = LayoutMetrics.cardHeight;
                currentImageView.requestLayout();
                currentImageView.setVisibility(View.INVISIBLE);
            }
            //Imposta la distanza tra le carte
              ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(currentImageView.getLayoutParams());
            marginParams.setMargins(0, 5, 0, 5);
            currentImageView.setLayoutParams(marginParams);

        }
        //aggiunge le carte di Android
        for (byte i = 0; i < androidCards.size(); i++) {
            // Same mapping and placeholder handling as the user column, applied to the opponent's
            // list.
            GameManager.Card currentCard = (GameManager.Card) androidCards.get(i);
            if (currentCard != null) {
                currentSuit = currentCard.getSuit();
                switch (currentSuit) {
                    case 'd':
                        currentImageView = denariImages[currentCard.getValue() - 1];
                        break;
                    case 'c':
                        currentImageView = cupsImages[currentCard.getValue() - 1];
                        break;
                    case 's':
                        currentImageView = swordsImages[currentCard.getValue() - 1];
                        break;
                    case 'b':
                        currentImageView = clubsImages[currentCard.getValue() - 1];
                        break;
                    default:
                        currentImageView = cupsImages[currentCard.getValue() - 1];
                }
                androidCardsLayout.addView(currentImageView);
            } else {
                currentImageView = new ImageView(getActivity().getApplicationContext());
                 androidCardsLayout.addView(currentImageView);
                ((LinearLayout.LayoutParams) currentImageView.getLayoutParams()).width = LayoutMetrics.cardWidth;
                ((LinearLayout.LayoutParams) currentImageView.getLayoutParams()).height = LayoutMetrics.cardHeight;
                currentImageView.requestLayout();
                currentImageView.setVisibility(View.INVISIBLE);
            }

            //Imposta la distanza tra le carte
              ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(currentImageView.getLayoutParams());
            marginParams.setMargins(0, 5, 0, 5);
            currentImageView.setLayoutParams(marginParams);

        }

        //Visualizza punteggio finale
        int puntiUtente = statoGioco.getInt("score_score_user");
        // Both scores come from the game state captured at the start. Equal scores show the plain
        // face, a higher user score the smile, and a lower one the sad face. For example, 40
        // against 38 shows the smile.
        int puntiAndroid = statoGioco.getInt("score_score_android");

        userScoreView.setText(" " + puntiUtente);
        androidScoreView.setText(" " + puntiAndroid);
        if (puntiUtente == puntiAndroid)
            faceImageView.setImageResource(R.drawable.plain_face_48);
        else if (puntiUtente > puntiAndroid)
            faceImageView.setImageResource(R.drawable.smile_face_48);
        else
            faceImageView.setImageResource(R.drawable.sad_face_48);

        // Both card lists are scrolled back to the top on every refresh.
        this.userScrollView.scrollTo(0, 0);
        this.androidScrollView.scrollTo(0, 0);
    }

    /**
     * Loads the user photo through ImageManager when the main activity has a photo URI, and the
     * placeholder otherwise. It sizes the photo once after layout, like the opponent photo, then
     * sets the player name or the default team name with a trailing space. Any exception is only
     * printed, so the header may stay partly filled.
     */
    public void loadUserPhoto() {
        try {
            if (CustomApplication.getMainActivity() != null && CustomApplication.getMainActivity().getUserPhotoUri() != null)
                ImageManager.create(getContext()).loadImage(userPhotoView, CustomApplication.getMainActivity().getUserPhotoUri());
            else
                userPhotoView.setImageResource(R.drawable.person_image_empty);

            userPhotoView.setVisibility(View.VISIBLE);
            ViewTreeObserver vto = this.userPhotoView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        try {
                            userPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).width = LayoutMetrics.photoSize;
                            ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).height = LayoutMetrics.photoSize;

                            userPhotoView.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (GoogleGameManager.getInstance().getNameUserPlayer() != null && (!GoogleGameManager.getInstance().getNameUserPlayer().equals("")))
                userNameView.setText(GoogleGameManager.getInstance().getNameUserPlayer() + " ");
            else
                userNameView.setText(getResources().getString(R.string.user_team_name) + " ");

            userNameView.setVisibility(View.VISIBLE);
            headerUserLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

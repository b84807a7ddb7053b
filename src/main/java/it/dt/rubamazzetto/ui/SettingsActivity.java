/*
 * Settings screen backed by the default SharedPreferences, which also mirrors the chosen values
 * into static fields for the rest of the app. loadSettings fills those fields and the default
 * fields at startup. onResume writes each summary from the stored values and registers the change
 * listener, which onPause removes. Each change notifies the game state, then refreshes the
 * matching static field and summary. A deck change reloads the cards on a background thread behind
 * a modal progress dialog.
 */
package it.dt.rubamazzetto.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import unnamed.AnimationSettings;
import unnamed.CardDeckLoader;
import unnamed.GameManager;
import unnamed.GoogleGameManager;
import unnamed.LoadingDialog;
import unnamed.SpeedFormatter;

/**
 * Activity per impostazioni applicazione
 */

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference objects found by key in onCreate; they are static so the listener and onResume
     * can reach them.
     */
    public static ListPreference typeCardPreference;
    public static PreferenceCategory googlePlayCategory;
    public static CheckBoxPreference vibrationPreference;
    public static CheckBoxPreference musicPreference;
    public static CheckBoxPreference soundPreference;
    public static StateSignGoogleDialogPreference signGooglePreference;
    public static SeekBarDialogPreference speedPreference;
    /**
     * Fallbacks filled as a side effect of loadSettings, which must run before onResume and the
     * listener read them.
     */
    public static String defaultTypeCard;
    public static int defaultSpeed;
    public static boolean defaultVibration;
    public static boolean defaultMusic;
    public static boolean defaultSound;

    /**
     * Current values read by other code; they are refreshed by loadSettings and
     * onSharedPreferenceChanged.
     */
    public static boolean signedIn;
    public static String typeCard;
    public static int speed;
    public static boolean vibration;
    public static boolean music;
    public static boolean sound;
    public boolean dialogOpen = false;
    public LoadingDialog loadingDialog;
    public ProgressDialog progressDialog;

    /**
     * Each default field is assigned inside the getter argument, so even when a key exists the
     * default is still recorded. Speed falls back to AnimationSettings' current speed, and the
     * deck to the Neapolitan label string.
     */
    public static void loadSettings(SharedPreferences preferences) {
        typeCard = preferences.getString("TypeCard",
                defaultTypeCard = CustomApplication.getAppContext().getResources().getString(R.string.type_card_napoletane));
        speed = preferences.getInt("SpeedGame", defaultSpeed = AnimationSettings.getInstance().getSpeed());
        signedIn = GoogleGameManager.getInstance().isSignedIn();
        vibration = preferences.getBoolean("Vibration", defaultVibration = true);
        music = preferences.getBoolean("Music", defaultMusic = true);
        sound = preferences.getBoolean("Sound", defaultSound = true);
    }

    @Override
    public void onBackPressed() {
        // When the flag is set, the first back press clears it and shows the loading dialog
        // instead of leaving; the next press leaves.
        if (dialogOpen) {
            dialogOpen = false;
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Casts assume settings.xml declares these keys with these preference classes.
        typeCardPreference = (ListPreference) getPreferenceScreen().findPreference("TypeCard");
        speedPreference = (SeekBarDialogPreference) getPreferenceScreen().findPreference("SpeedGame");
        signGooglePreference = (StateSignGoogleDialogPreference) getPreferenceScreen().findPreference("StateSignGoogle");
        vibrationPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("Vibration");
        musicPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("Music");
        soundPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("Sound");
        googlePlayCategory = (PreferenceCategory) getPreferenceScreen().findPreference("GooglePlayGamesPreferenceCategory");
        // Gives the sign-out preference the category, so it can disable the whole Google Play
        // group after signing out.
        signGooglePreference.setCategory(googlePlayCategory);

        //Blocca l'oscuramento dello schermo
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created once here and reused by onBackPressed.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are rebuilt from stored values on every resume, since changes made elsewhere
        // do not reach this screen while it is paused.
        typeCardPreference.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString("TypeCard", defaultTypeCard));
        speedPreference.setSummary(SpeedFormatter.format(PreferenceManager.getDefaultSharedPreferences(this).getInt("SpeedGame", defaultSpeed)));
        boolean isGoogleSignIn = GoogleGameManager.getInstance().isSignedIn();
        // The Google Play group is only usable while signed in; signing out from it disables it
        // again.
        googlePlayCategory.setEnabled(isGoogleSignIn);
        googlePlayCategory.setSelectable(isGoogleSignIn);
        signGooglePreference.setSummary(getResources().getString(isGoogleSignIn ? R.string.label_sign_in : R.string.label_sign_out));
        vibrationPreference.setSummary(getResources().getString(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Vibration", defaultVibration) ? R.string.label_enabled_female : R.string.label_disabled_female));
        musicPreference.setSummary(getResources().getString(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Music", defaultMusic) ? R.string.label_enabled_male : R.string.label_disabled_male));
        soundPreference.setSummary(getResources().getString(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Sound", defaultSound) ? R.string.label_enabled_male : R.string.label_disabled_male));

        // Set up a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key, before the switch, so the game state learns of any settings change.
        GameManager.getInstance().getStateGame().onSettingsChanged();
        if (key.equalsIgnoreCase("TypeCard")) {
            typeCard = sharedPreferences.getString(key, defaultTypeCard);
            typeCardPreference.setSummary(typeCard);

            // Card loading runs off the UI thread; onPreExecute and onPostExecute run on the UI
            // thread, so the dialog can be shown and dismissed there.
            new AsyncTask<Void, Void, Void>() {
                @Override
                public void onPreExecute() {
                    // Creo la progress dialog
                    progressDialog = new ProgressDialog(SettingsActivity.this);
                    progressDialog.setTitle("Cambio mazzo di carte");
                    progressDialog.setMessage("Attendere prego...");
                    // Not cancellable, so the user waits until the new deck has loaded.
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    CardDeckLoader.loadCards();
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // MainActivity is only updated when one is registered with the application.
                    CustomApplication customApplication = (CustomApplication) getApplication();
                    if (customApplication != null && customApplication.getMainActivity() != null) {
                        customApplication.getMainActivity().setPlayerName(SettingsActivity.typeCard);
                    }
                    if (progressDialog != null) {
                        // Chiudo la progress dialog
                        progressDialog.dismiss();
                    }
                }
            }.execute();
        } else if (key.equalsIgnoreCase("SpeedGame")) {
            //prendo il valore impostato dall'utente nella SeekBarDialog
            speed = speedPreference.getCurrentValue();
            speedPreference.setSummary(SpeedFormatter.format(speedPreference.getCurrentValue()));
        } else if (key.equalsIgnoreCase("StateSignGoogle")) {
            // The sign-in state is not stored in preferences, so it is read from
            // GoogleGameManager.
            signedIn = GoogleGameManager.getInstance().isSignedIn();
            signGooglePreference.setSummary(getResources().getString(signedIn ? R.string.label_sign_in : R.string.label_sign_out));
        } else if (key.equalsIgnoreCase("Vibration")) {
            // Each boolean key refreshes its static mirror and its summary; vibration uses the
            // feminine labels, music and sound the masculine ones.
            vibration = sharedPreferences.getBoolean(key, defaultVibration);
            vibrationPreference.setSummary(getResources().getString(vibration ? R.string.label_enabled_female : R.string.label_disabled_female));
        } else if (key.equalsIgnoreCase("Music")) {
            music = sharedPreferences.getBoolean(key, defaultMusic);
            musicPreference.setSummary(getResources().getString(music ? R.string.label_enabled_male : R.string.label_disabled_male));
        } else if (key.equalsIgnoreCase("Sound")) {
            sound = sharedPreferences.getBoolean(key, defaultSound);
            soundPreference.setSummary(getResources().getString(sound ? R.string.label_enabled_male : R.string.label_disabled_male));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

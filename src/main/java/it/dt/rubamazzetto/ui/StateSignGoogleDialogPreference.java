package it.dt.rubamazzetto.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import unnamed.GoogleGameManager;

/**
 * Dialog box preference che viene chiamato per il sign out di Google Games
 */
public class StateSignGoogleDialogPreference extends DialogPreference {

    public PreferenceCategory category = null;

    public StateSignGoogleDialogPreference (Context context) {
        this(context, null);
    }

    /**
     * The category is disabled after a confirmed sign-out. While it is null, nothing is disabled.
     */
    public void setCategory(PreferenceCategory category) {
        this.category = category;
    }

    public StateSignGoogleDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    // Set dialog layout
        setDialogLayoutResource(R.layout.preference_sign_google_dialog);
    // Set button labels
        setPositiveButtonText("Si");
        setNegativeButtonText("No");
    // No dialog icon
        setDialogIcon(null);
    }

    @Override
    public void onBindDialogView(View view) {

    // Change default dialog behavior
        super.onBindDialogView(view);

    }

    /**
     * On "Si" the sign-out goes through MainActivity when one is registered, otherwise straight to
     * GoogleGameManager.signOut. SettingsActivity.signedIn, the category and the summary are then
     * updated, matching SettingsActivity.onResume. On "No" nothing changes.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Change default dailog behavior
        super.onDialogClosed(positiveResult);

        // Analyze result
        if (positiveResult){
            MainActivity mainActivity = CustomApplication.getMainActivity();
            if (mainActivity != null) {
                mainActivity.clearProfileName();
            } else {
                GoogleGameManager.getInstance().signOut();
            }
            if (this.category != null) {
                this.category.setEnabled(false);
                this.category.setSelectable(false);
            }
            // Nothing is persisted, so the settings' change listener never updates this itself.
            SettingsActivity.signedIn = false;
            setSummary(getContext().getResources().getString(R.string.label_sign_out));
        }

    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default is always false, and onSetInitialValue ignores it, so this preference
        // persists nothing.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Get parent state
        Parcelable superState= super.onSaveInstanceState();
        return superState;
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {

    }
}

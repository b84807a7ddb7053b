/*
 * Dialog preference that edits a bounded integer with a SeekBar and stores it as an int. Bounds
 * and suffix come from XML attributes, and setCurrentValue clamps the value into [minValue,
 * maxValue], persisting and notifying only on a real change. The SeekBar runs from 0, so the
 * dialog shifts values by minValue both ways. Min, max and current survive recreation through
 * SavedState.
 */
package it.dt.rubamazzetto.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog box preference that open a {@link SeekBar} to pick up a numeric value
 * for the preference.
 */
public class SeekBarDialogPreference extends DialogPreference {
    /**
     * Upper bound; together with minValue it fixes the SeekBar range as maxValue - minValue.
     */
    public int maxValue;
    public int minValue;
    /**
     * Always kept inside [minValue, maxValue] by setCurrentValue.
     */
    public int currentValue;
    public SeekBar seekBar;
    public TextView progressText;
    public CharSequence suffix;

    public SeekBarDialogPreference(Context context) {
        this(context, null);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Lowering the maximum pulls the current value down to it, e.g. current 80 and new max 50
     * gives 50.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setCurrentValue(Math.min(currentValue, maxValue));
    }

    /**
     * Raising the minimum lifts the current value to it, e.g. current 5 and new min 10 gives 10.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setCurrentValue(Math.max(currentValue, minValue));
    }

    /**
     * Clamps first, e.g. min 10, max 200: 250 becomes 200 and 3 becomes 10. An equal result skips
     * persisting and notifyChanged.
     */
    public void setCurrentValue(int currentValue) {
        currentValue = Math.max(Math.min(currentValue, maxValue), minValue);
        if (currentValue != this.currentValue) {
            this.currentValue = currentValue;
            persistInt(this.currentValue);
            notifyChanged();
        }
    }

    public void setSuffix(CharSequence suffix) {
        this.suffix = suffix;
    }

    /**
     * Fields start at 0, so the order matters. With min 10 and max 200, setMinValue(10) clamps 0
     * to 10. setMaxValue(200) then keeps 10.
     */
    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read parameters from attributes
        TypedArray attributes= context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeekBarDialogPreference, 0, 0);
        try {
            setMinValue(attributes.getInteger(R.styleable.SeekBarDialogPreference_min, 0));
            setMaxValue(attributes.getInteger(R.styleable.SeekBarDialogPreference_max, 100));
            setSuffix(attributes.getString(R.styleable.SeekBarDialogPreference_suffix));
        } finally {
            attributes.recycle();
        }

        // Set dialog layout
        setDialogLayoutResource(R.layout.preference_seek_bar_dialog);

        // Set button labels
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        // No dialog icon
        setDialogIcon(null);
    }

    /**
     * The listener is attached before setMax and setProgress, so the setProgress call here can
     * update the label.
     */
    @Override
    public void onBindDialogView(View view) {
        // Change default dialog behavior
        super.onBindDialogView(view);

        // Setup progress text and value
        progressText = (TextView)view.findViewById(R.id.text_progress);

        // Setup seek bar value
        seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts back from SeekBar progress, e.g. progress 40 with min 10 shows 50, plus
                // the suffix when one is set.
                String progressText = String.valueOf(progress + minValue);
                if (suffix != null) progressText += suffix;
                SeekBarDialogPreference.this.progressText.setText(progressText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Example: min 10, max 200, value 50 gives a bar of 190 with progress 40.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Change default dailog behavior
        super.onDialogClosed(positiveResult);

        // Analyze result
        if (positiveResult){
            // Applied only on OK; a change listener returning false vetoes it, and Cancel leaves
            // the value untouched.
            int newValue = seekBar.getProgress() + minValue;
            if (callChangeListener(newValue)){
                setCurrentValue(newValue);
            }
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Default from the android:defaultValue attribute, 0 when it has none.
        return a.getInt(index, 0);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only this class's own SavedState is unpacked. Min and max are restored before current,
        // so the current value clamps into the restored range.
        if (state != null && state.getClass().equals(SavedState.class)){
            // Restore state
            SavedState myState= (SavedState)state;
            setMinValue(myState.minValue);
            setMaxValue(myState.maxValue);
            setCurrentValue(myState.currentValue);
            super.onRestoreInstanceState(myState.getSuperState());
        } else{
            // Restore default state
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Get parent state
        Parcelable superState= super.onSaveInstanceState();

        // Wrap state in custom saved state object
        SavedState myState= new SavedState(superState);
        myState.minValue = getMinValue();
        myState.maxValue = getMaxValue();
        myState.currentValue = getCurrentValue();
        return myState;
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Falls back to 0 when nothing is stored; setCurrentValue still clamps that into
            // range.
            setCurrentValue(getPersistedInt(0));
        } else {
            setCurrentValue((int)defaultValue);
        }
    }

    /**
     * Parcel record of the three ints; the parcel constructor reads them in the same order
     * writeToParcel writes them: min, max, current.
     */
    public static class SavedState extends BaseSavedState {
        public int minValue;
        public int maxValue;
        public int currentValue;

        /**
         * Create object from parcelable.
         @param source Parcelable used to reconstruct insnce
         */
        public SavedState(Parcel source){
            // Read parent state
            super(source);

            // Read current value
            minValue = source.readInt();
            maxValue = source.readInt();
            currentValue = source.readInt();
        }

        /**
         * Creates object from parcelable to save.
         * @param superState Parcelable to store
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write parent state
            super.writeToParcel(dest, flags);

            // Write current value
            dest.writeInt(minValue);
            dest.writeInt(maxValue);
            dest.writeInt(currentValue);
        }

        /**
         * Creator the Parcelable mechanism uses to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR= new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

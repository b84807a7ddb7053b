/*
 * Button whose constructors all load the typeface from the asset path named by the fontTypeface
 * string resource and apply it.
 */
package it.dt.rubamazzetto.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Final, so subclasses cannot override a method the constructors call; a new Typeface is
     * created from assets for each instance.
     */
    public final void applyFont() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.fontTypeface));
        setTypeface(font);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

}

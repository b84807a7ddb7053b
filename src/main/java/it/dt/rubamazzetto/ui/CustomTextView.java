/*
 * TextView that sets the typeface from the asset path in the fontTypeface string resource, in
 * every constructor.
 */
package it.dt.rubamazzetto.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Final because every constructor calls it; each call builds a fresh Typeface from assets.
     */
    public final void applyFont(){
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.fontTypeface));
        setTypeface(font);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }
}

/*
 * An indeterminate ProgressDialog preset with a fixed wait message; callers still show and dismiss
 * it themselves.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" dialog shown while something loads.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage("Attendere prego...");
        setIndeterminate(true);
    }
}

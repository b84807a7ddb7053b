/*
 * Sends a message to Android's debug log under the RubaMazzetto tag.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
    public static void log(String message) {
        Log.d("RubaMazzetto", message);
    }
}

/*
 * Loads card bitmaps from the app assets, scales each one to the card size from LayoutMetrics, and
 * caches it by its asset path. loadCards fills the cache for the settings deck at start, and later
 * lookups either reuse an entry or load on demand. It must run after LayoutMetrics.measure has set
 * the card size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import it.dt.rubamazzetto.ui.CustomApplication;
import it.dt.rubamazzetto.ui.SettingsActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Card images from the assets, cards/<deck>/<suit><value>.png and cards/back.png, scaled to the
 * board's card size. Suits are the bytes 'd', 'c', 'b', 's'; the deck is a TypeCard value.
 */
public class CardDeckLoader {

    public static Bitmap cardBack;

    /**
     * Keyed by the full asset path, so each deck keeps its own entries.
     */
    public static final Map<String, Bitmap> cache = new HashMap<>();

    /**
     * Loads the back and every card of the deck chosen in the settings.
     */
    public static synchronized void loadCards() {
        cardBack = load("cards/back.png");
        for (byte suit : new byte[] {'d', 'c', 'b', 's'}) {
            for (byte value = 1; value <= 10; value++)
                getCardBitmap(suit, value, SettingsActivity.typeCard);
        }
    }

    /**
     * A null deck means the one chosen in the settings.
     */
    public static synchronized Bitmap getCardBitmap(byte suit, byte value, String deck) {
        // The deck is trimmed and lower-cased, and the suit byte becomes its character: suit 'c',
        // value 7 and deck " Classic " give cards/classic/c7.png.
        String name = "cards/" + (deck == null ? SettingsActivity.typeCard : deck).trim().toLowerCase(Locale.ROOT) + "/" + (char) suit + value + ".png";
        Bitmap bitmap = cache.get(name);
        if (bitmap == null) {
            bitmap = load(name);
            // Failed loads are not cached, so they are retried on every call.
            if (bitmap != null)
                cache.put(name, bitmap);
        }
        return bitmap;
    }

    public static Bitmap load(String name) {
        // Any failure, including a missing asset, is logged and returns null. A stream that can't
        // be decoded gives a null bitmap, which makes the scaling throw and also return null.
        try (InputStream in = CustomApplication.getAppContext().getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return Bitmap.createScaledBitmap(bitmap, LayoutMetrics.cardWidth, LayoutMetrics.cardHeight, true);
        } catch (Exception e) {
            Log.e("RubaMazzetto", "Exception CardDeckLoader load " + name);
            return null;
        }
    }
}

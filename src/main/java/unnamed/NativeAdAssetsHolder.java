/*
 * Contract for a native ad's view holder: it handles clicks and touches, records clicks on named
 * assets, and exposes the ad and media views, video controller, ad choices, asset maps and JSON
 * metadata.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import org.json.JSONObject;

public interface NativeAdAssetsHolder extends View.OnClickListener, View.OnTouchListener {
    void recordClick(String assetName, View view, boolean isCustomClickGestureEnabled);

    View getAsset(String assetName);

    View getAdView();

    FrameLayout getMediaView();

    AdVideoController getVideoController();

    AdChoicesContent getAdChoices();

    String getAdvertiserName();

    Map getImages();

    Map getMediaAssets();

    Map getCustomTemplates();

    JSONObject getAdInfo();

    JSONObject getAdMetadata();
}

/*
 * Screen that shows the HTML held in the privacy_text string resource inside a WebView.
 */
package it.dt.rubamazzetto.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        WebView wv = (WebView) findViewById(R.id.privacyWebView);
        wv.loadData(getResources().getString(R.string.privacy_text),"text/html", null);
        // 0x00000000 is fully transparent ARGB, so the layout's background shows through.
        wv.setBackgroundColor(0x00000000);
    }
}

// Stand-in for the Google Mobile Ads AppEventListener (ad services are not rebuilt here); AppEventDispatcher calls it.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}

// Stand-in for the Google Mobile Ads internal client type that ClientSupplier hands on (ad services are not rebuilt here).
package com.google.android.gms.ads.internal.client;

public class zzbh {
}

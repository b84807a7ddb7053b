// Stand-in for a library-internal type that the carried file ClientSupplier uses and no served package holds.
package unnamed;

import com.google.android.gms.ads.internal.client.zzbh;

public class ClientModule {
    public final zzbh client = new zzbh();

    public zzbh provideClient() {
        return client;
    }
}

/*
 * Adapts a ClientModule to ValueSupplier: getClient and getValue each call delegate.provideClient
 * on every call and return whatever it yields then.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzbh;

public final class ClientSupplier implements ValueSupplier {

    public final ClientModule delegate;

    public ClientSupplier(ClientModule module) {
        this.delegate = module;
    }

    public final zzbh getClient() {
        return this.delegate.provideClient();
    }

    @Override
    public final Object getValue() {
        return this.delegate.provideClient();
    }
}

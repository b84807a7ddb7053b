/*
 * Dagger factory that wraps the set from a SetFactory provider in a new SetHolder on each get
 * call.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.SetFactory;

import java.util.Set;

import javax.inject.Provider;

public final class SetSupplier implements Factory {
  public final Provider provider;
  
  public SetSupplier(Provider provider) { this.provider = provider; }
  
  @Override
  public final Object get() {
    Set set = ((SetFactory)this.provider).get();
    return new SetHolder(set);
  }
}

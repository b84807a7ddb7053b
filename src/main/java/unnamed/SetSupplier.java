package unnamed;

import java.util.Set;

public final class SetSupplier implements ValueFactory {
  public final ValueProvider provider;
  
  public SetSupplier(ValueProvider provider) { this.provider = provider; }
  
  @Override
  public final Object get() {
    // The provider must be a SetValueFactory; each call wraps the set in a new SetHolder.
    Set set = ((SetValueFactory)this.provider).get();
    return new SetHolder(set);
  }
}

/*
 * Dagger factory and Lazy that hands back one fixed instance on every get call.
 */
package unnamed;

import dagger.Lazy;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InstanceFactory implements Factory, Lazy {
  /**
   * Shared by forNullable for every null argument, so no new object is made for null.
   */
  public static final InstanceFactory NULL_INSTANCE = new InstanceFactory(null);
  
  public final Object instance;
  
  public InstanceFactory(Object instance) { this.instance = instance; }
  
  /**
   * Throws through Dagger's checkNotNull when the instance is null, so callers get a clear message
   * rather than a later failure.
   */
  public static Factory forNonNull(Object instance) {
    Preconditions.checkNotNull(instance, "instance cannot be null");
    return new InstanceFactory(instance);
  }
  
  public static Factory forNullable(Object instance) { return (instance == null) ? NULL_INSTANCE : new InstanceFactory(instance); }
  
  @Override
  public final Object get() { return this.instance; }
}

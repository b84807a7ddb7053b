/*
 * Dagger factory that builds a new ConfigComponent on each get call. It pairs the ConfigSource
 * from the first provider with the shared default task runner.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigSupplier implements Factory {
  public final Provider configProvider;
  
  public final Provider secondaryProvider;
  
  public ConfigSupplier(Provider configProvider, Provider secondaryProvider) {
    this.configProvider = configProvider;
    this.secondaryProvider = secondaryProvider;
  }
  
  @Override
  public final Object get() {
    ConfigSource config = (ConfigSource)this.configProvider.get();
    TaskRunner runner = TaskRunners.DEFAULT;
    // Dagger's checkNotNull throws if the shared default runner is null, so no component is built
    // around a null runner.
    Preconditions.checkNotNull(runner);
    return new ConfigComponent(config, runner);
  }
}

package unnamed;

public final class ConfigSupplier implements ValueFactory {
  public final ValueProvider configProvider;
  
  public final ValueProvider secondaryProvider;
  
  public ConfigSupplier(ValueProvider configProvider, ValueProvider secondaryProvider) {
    this.configProvider = configProvider;
    this.secondaryProvider = secondaryProvider;
  }
  
  @Override
  public final Object get() {
    ConfigSource config = (ConfigSource)this.configProvider.get();
    // The runner is always TaskRunners.DEFAULT, not taken from a provider; the check stops
    // construction if it is null.
    TaskRunner runner = TaskRunners.DEFAULT;
    NullChecks.checkNotNull(runner);
    return new ConfigComponent(config, runner);
  }
}

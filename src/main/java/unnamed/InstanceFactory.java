package unnamed;

public final class InstanceFactory implements ValueFactory, LazyValue {
  /**
   * One shared object serves every null instance, so forNullable(null) allocates nothing.
   */
  public static final InstanceFactory NULL_INSTANCE = new InstanceFactory(null);
  
  public final Object instance;
  
  public InstanceFactory(Object instance) { this.instance = instance; }
  
  /**
   * Rejects null; use forNullable when null is allowed. get returns the same object on every call.
   */
  public static ValueFactory forNonNull(Object instance) {
    NullChecks.requireNonNull(instance, "instance cannot be null");
    return new InstanceFactory(instance);
  }
  
  public static ValueFactory forNullable(Object instance) { return (instance == null) ? NULL_INSTANCE : new InstanceFactory(instance); }
  
  @Override
  public final Object get() { return this.instance; }
}

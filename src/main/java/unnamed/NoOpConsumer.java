package unnamed;

/**
 * Accepts any value, null included, and discards it.
 */
public final class NoOpConsumer implements ObjectConsumer {
  public NoOpConsumer() {}
  
  @Override
  public final void accept(Object value) {
    // Intentionally does nothing.
  }
}

/*
 * A Consumer that discards every value passed to accept.
 */
package unnamed;

import java.util.function.Consumer;

public final class NoOpConsumer implements Consumer {
  public NoOpConsumer() {}
  
  @Override
  public final void accept(Object value) {
    // Intentionally does nothing.
  }
}

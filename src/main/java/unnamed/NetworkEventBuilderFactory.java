/*
 * Static helper that returns a fresh android.media.metrics NetworkEvent.Builder per call.
 */
package unnamed;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventBuilderFactory {
  public static NetworkEvent.Builder newBuilder() {
    return new NetworkEvent.Builder();
  }
}

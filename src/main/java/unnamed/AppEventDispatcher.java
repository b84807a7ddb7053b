/*
 * Holds one app event's name and data and, when dispatched, hands both to the given listener,
 * which must be an AppEventListener or the cast fails.
 */
package unnamed;

import com.google.android.gms.ads.admanager.AppEventListener;

public final class AppEventDispatcher implements ListenerCall {
  public final String appEventName;
  
  public final String appEventData;
  
  public AppEventDispatcher(String appEventName, String appEventData) {
    this.appEventName = appEventName;
    this.appEventData = appEventData;
  }
  
  @Override
  public final void dispatch(Object listener) { ((AppEventListener)listener).onAppEvent(this.appEventName, this.appEventData); }
}

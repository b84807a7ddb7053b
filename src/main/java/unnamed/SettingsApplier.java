/*
 * Captures a request id and two settings values; invoke passes them to a SettingsListener, which
 * the listener must be, with the id as the last argument.
 */
package unnamed;

public final class SettingsApplier implements ListenerInvocation {
  public final int requestId;
  
  public final SettingsValue firstValue;
  
  public final SettingsValue secondValue;
  
  public SettingsApplier(int requestId, SettingsValue firstValue, SettingsValue secondValue) {
    this.requestId = requestId;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }
  
  @Override
  public final void invoke(Object listener) {
    ((SettingsListener)listener).onSettingsChanged(this.firstValue, this.secondValue, this.requestId);
  }
}

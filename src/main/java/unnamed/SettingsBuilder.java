/*
 * Builder that starts from the default SettingsMessage and writes fields into the wrapped
 * instance. Each setter calls ensureMutable before writing and returns this, so calls can be
 * chained.
 */
package unnamed;

public final class SettingsBuilder extends MessageBuilder implements MessageSource {
  public SettingsBuilder(BuilderAccess access) { super(SettingsMessage.getDefaultInstance()); }
  
  public final SettingsBuilder setEnabled(boolean enabled) {
    ensureMutable();
    SettingsMessage.setEnabled((SettingsMessage)super.instance, enabled);
    return this;
  }
  
  public final SettingsBuilder setLabel(String label) {
    ensureMutable();
    SettingsMessage.setLabel((SettingsMessage)super.instance, label);
    return this;
  }
  
  public final SettingsBuilder setTimeoutMillis(long timeoutMillis) {
    ensureMutable();
    SettingsMessage.setTimeoutMillis((SettingsMessage)super.instance, timeoutMillis);
    return this;
  }
}

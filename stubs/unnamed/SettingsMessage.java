// Stand-in for a library-internal type that the carried file SettingsBuilder uses and no served package holds.
package unnamed;

public final class SettingsMessage {
    public static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
    public boolean enabled;
    public String label = "";
    public long timeoutMillis;

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public SettingsMessage copy() {
        SettingsMessage message = new SettingsMessage();
        message.enabled = enabled;
        message.label = label;
        message.timeoutMillis = timeoutMillis;
        return message;
    }

    public static void setEnabled(SettingsMessage message, boolean enabled) {
        message.enabled = enabled;
    }

    public static void setLabel(SettingsMessage message, String label) {
        message.label = label;
    }

    public static void setTimeoutMillis(SettingsMessage message, long timeoutMillis) {
        message.timeoutMillis = timeoutMillis;
    }
}

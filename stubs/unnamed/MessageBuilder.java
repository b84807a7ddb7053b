// Stand-in for a library-internal type that the carried file SettingsBuilder uses and no served package holds.
package unnamed;

public abstract class MessageBuilder {
    public Object instance;

    public MessageBuilder(Object defaultInstance) {
        this.instance = defaultInstance;
    }

    /**
     * Writes go to a private copy, never to the shared default instance.
     */
    public final void ensureMutable() {
        if (instance == SettingsMessage.getDefaultInstance())
            instance = ((SettingsMessage) instance).copy();
    }
}

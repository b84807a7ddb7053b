// Stand-in for a library-internal type that the carried file SettingsBuilder uses and no served package holds.
package unnamed;

public abstract class MessageBuilder {
    public Object instance;
    public boolean built;

    public MessageBuilder(Object defaultInstance) {
        this.instance = defaultInstance;
    }

    /**
     * Writes go to a private copy once the shared default instance would be touched.
     */
    public final void ensureMutable() {
        if (instance == SettingsMessage.getDefaultInstance() || built) {
            instance = ((SettingsMessage) instance).copy();
            built = false;
        }
    }
}

// Stand-in for a library-internal type that the carried file SettingsApplier uses and no served package holds.
package unnamed;

public interface ListenerInvocation {
    void invoke(Object listener);
}

// Stand-in for a library-internal type that the carried file ConfigSupplier uses and no served package holds.
package unnamed;

public final class ConfigComponent {
    public final ConfigSource config;
    public final TaskRunner runner;

    public ConfigComponent(ConfigSource config, TaskRunner runner) {
        this.config = config;
        this.runner = runner;
    }
}

// Stand-in for a library-internal type that the carried file ConfigSupplier uses and no served package holds.
package unnamed;

public interface ConfigSource {
}

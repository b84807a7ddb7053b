// Stand-in for a library-internal type that the carried file ClientSupplier uses and no served package holds.
package unnamed;

public interface ValueSupplier {
    Object getValue();
}

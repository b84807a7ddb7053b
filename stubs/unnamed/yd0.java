// Stand-in for a library-internal type that the carried file ServiceBundleProvider uses and no served package holds.
package unnamed;

public interface yd0 {
}

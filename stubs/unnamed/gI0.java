// Stand-in for a library-internal type that the carried file ProviderRegistry and ServiceBundleProvider uses and no served package holds.
package unnamed;

public interface gI0 {
}

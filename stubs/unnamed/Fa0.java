// Stand-in for a library-internal type that the carried file ProviderRegistry uses and no served package holds.
package unnamed;

public interface Fa0 {
}

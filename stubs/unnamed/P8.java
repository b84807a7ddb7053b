// Stand-in for a library-internal type that the carried file ClientInfo uses and no served package holds.
package unnamed;

public interface P8 {
}

// Stand-in for a library-internal type that the carried file ResourceHandle uses and no served package holds.
package unnamed;

public final class aa1 {
}

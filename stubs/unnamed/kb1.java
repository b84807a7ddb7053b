// Stand-in for a library-internal type that the carried file ResourceHandle uses and no served package holds.
package unnamed;

public final class kb1 {
    public static final kb1 DEFAULT = new kb1();

    public static kb1 d0() {
        return DEFAULT;
    }
}

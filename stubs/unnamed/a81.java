// Stand-in for a library-internal type that the carried file ResourceHandle uses and no served package holds.
package unnamed;

public class a81 {
    public final kb1 source;

    public a81(kb1 source) {
        this.source = source;
    }
}

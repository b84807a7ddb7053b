// Stand-in for a library-internal type that the carried file ServiceBundleProvider uses and no served package holds.
package unnamed;

public final class U90 {
    public final Object[] parts;

    public U90(HJ0 a, uJ0 b, yd0 c, Ld0 d, gI0 e, yc0 f, pf0 g, Sd0 h, bh0 i) {
        this.parts = new Object[] {a, b, c, d, e, f, g, h, i};
    }
}

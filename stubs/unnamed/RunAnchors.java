// Stand-in for a layout-solver type that the carried file GuidelineRun uses and no served package holds.
package unnamed;

public class RunAnchors {
    public final B6 h = new B6();
    public final B6 i = new B6();

    /** Drops every link of both anchors. */
    public void f() {
        h.k.clear();
        h.l.clear();
        i.k.clear();
        i.l.clear();
    }
}

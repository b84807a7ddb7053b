// Stand-in for a layout-solver type that the carried file GuidelineRun uses and no served package holds.
package unnamed;

public class L4 {
    /** Horizontal (e) and vertical (f) anchors of the widget. */
    public final RunAnchors e = new RunAnchors();
    public final RunAnchors f = new RunAnchors();
    /** The parent widget, the root when null is not wanted. */
    public L4 c0 = this;
    public int x;
    public int y;

    public void q1(int x) {
        this.x = x;
    }

    public void r1(int y) {
        this.y = y;
    }
}

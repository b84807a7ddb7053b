// Stand-in for a layout-solver type that the carried file GuidelineRun uses and no served package holds.
package unnamed;

public class ia extends L4 {
    public int orientation;
    public int relativeBegin = -1;
    public int relativeEnd = -1;
    public float relativePercent = -1f;

    public int w1() {
        return orientation;
    }

    public int x1() {
        return relativeBegin;
    }

    public int y1() {
        return relativeEnd;
    }

    public float z1() {
        return relativePercent;
    }
}

// Stand-in for a layout-solver type that the carried file GuidelineRun uses. The served solver
// (constraintlayout-core) keeps these members package-private, so a class outside its package
// cannot extend or read them.
package unnamed;

public class Guideline extends ConstraintWidget {
    public int orientation;
    public int relativeBegin = -1;
    public int relativeEnd = -1;
    public float relativePercent = -1f;

    public int getOrientation() {
        return orientation;
    }

    public int getRelativeBegin() {
        return relativeBegin;
    }

    public int getRelativeEnd() {
        return relativeEnd;
    }

    public float getRelativePercent() {
        return relativePercent;
    }
}

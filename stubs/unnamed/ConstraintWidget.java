// Stand-in for a layout-solver type that the carried file GuidelineRun uses. The served solver
// (constraintlayout-core) keeps these members package-private, so a class outside its package
// cannot extend or read them.
package unnamed;

public class ConstraintWidget {
    public final RunNodes horizontalRun = new RunNodes();
    public final RunNodes verticalRun = new RunNodes();
    /** The parent widget, the root when null is not wanted. */
    public ConstraintWidget parent = this;
    public int x;
    public int y;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}

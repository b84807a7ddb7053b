// Stand-in for a layout-solver type that the carried file GuidelineRun uses. The served solver
// (constraintlayout-core) keeps these members package-private, so a class outside its package
// cannot extend or read them.
package unnamed;

public abstract class WidgetRun {
    public final DependencyNode start = new DependencyNode();
    public final ConstraintWidget widget;
    public int orientation;

    public WidgetRun(ConstraintWidget widget) {
        this.widget = widget;
    }

    public abstract void applyPositions(LinearSystem system);

    public abstract void setupConstraints();

    public abstract void update();

    public abstract void resolve();

    public abstract boolean canResolveLater();
}

// Stand-in for a layout-solver type that the carried file GuidelineRun uses. The served solver
// (constraintlayout-core) keeps these members package-private, so a class outside its package
// cannot extend or read them.
package unnamed;

public class RunNodes {
    public final DependencyNode start = new DependencyNode();
    public final DependencyNode end = new DependencyNode();

    /** Drops every link of both nodes. */
    public void clear() {
        start.dependencies.clear();
        start.targets.clear();
        end.dependencies.clear();
        end.targets.clear();
    }
}

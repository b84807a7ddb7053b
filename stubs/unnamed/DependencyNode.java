// Stand-in for a layout-solver type that the carried file GuidelineRun uses. The served solver
// (constraintlayout-core) keeps these members package-private, so a class outside its package
// cannot extend or read them.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DependencyNode {
    public boolean delegateToWidgetRun;
    public boolean readyToSolve;
    public boolean resolved;
    public int margin;
    public int value;
    public final List dependencies = new ArrayList();
    public final List targets = new ArrayList();

    public void resolve(int value) {
        // Dependents are not updated here; constraintlayout-core's resolve also updates each
        // dependency.
        this.value = value;
        resolved = true;
    }

    public void markReadyToSolve() {
        readyToSolve = true;
    }
}

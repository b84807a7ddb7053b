/*
 * Dependency-graph run that positions a guideline widget through a single start node.
 * setupConstraints links that node to the parent's start or end node, with an offset margin, or
 * flags it for percent placement. resolve only marks it ready, applyPositions computes the percent
 * position once ready, and update copies the node's value into the widget's x or y. Orientation 1
 * uses the horizontal runs and any other value the vertical ones.
 */
package unnamed;

public class GuidelineRun extends WidgetRun {
    public GuidelineRun(ConstraintWidget relativeWidget) {
        super(relativeWidget);
        // Both of the guideline widget's own runs are cleared. Its placement then comes only from
        // this run's start node, which addDependency later links to those runs.
        relativeWidget.horizontalRun.clear();
        relativeWidget.verticalRun.clear();
        this.orientation = ((Guideline) relativeWidget).getOrientation();
    }

    /**
     * Does nothing unless the start node is ready to solve and not yet resolved.
     */
    @Override
    public void applyPositions(LinearSystem system) {
        DependencyNode target = this.start;
        if (!target.readyToSolve){
            return;
        }else if(target.resolved)
            return;
        // Reached only in percent mode, where setupConstraints made the parent's end node the
        // first target, so its value is the parent's extent.
        DependencyNode begin = (DependencyNode) this.start.targets.get(0);
        Guideline guideline = (Guideline) this.widget;
        // Percent of the parent extent, rounded half up by adding 0.5 before truncation. For
        // example, end value 401 at percent 0.5 gives 200.5 + 0.5 = 201.
        int x = (int) (begin.value * guideline.getRelativePercent() + 0.5f);
        this.start.resolve(x);
    }

    @Override
    public void setupConstraints(){
        int preciseStart;
        int preciseEnd;
        Guideline guideline = (Guideline) this.widget;
        preciseStart = guideline.getRelativeBegin();
        preciseEnd = guideline.getRelativeEnd();

        // Orientation 1 anchors to the horizontal run's nodes, any other value to the vertical
        // run's.
        if(guideline.getOrientation() == 1) {
            // -1 means unset. A start offset wins over an end offset. An end offset is stored
            // negated. With neither set, delegateToWidgetRun marks percent placement against the
            // end node.
            if (preciseStart != -1) {
                this.start.targets.add(this.widget.parent.horizontalRun.start);
                this.widget.parent.horizontalRun.start.dependencies.add(this.start);
                this.start.margin = preciseStart;
            } else if (preciseEnd != -1) {
                this.start.targets.add(this.widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependencies.add(this.start);
                this.start.margin = -preciseEnd;
            } else {
                this.start.delegateToWidgetRun = true;
                this.start.targets.add(this.widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependencies.add(this.start);
            }
            // Linking the guideline's own run endpoints both ways makes them follow this start
            // node once it resolves.
            addDependency(this.widget.horizontalRun.start);
            addDependency(this.widget.horizontalRun.end);
        } else {
            if (preciseStart != -1) {
                this.start.targets.add(this.widget.parent.verticalRun.start);
                this.widget.parent.verticalRun.start.dependencies.add(this.start);
                this.start.margin = preciseStart;
            } else if (preciseEnd != -1) {
                this.start.targets.add(this.widget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependencies.add(this.start);
                this.start.margin = -preciseEnd;
            } else {
                this.start.delegateToWidgetRun = true;
                this.start.targets.add(this.widget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependencies.add(this.start);
            }
            addDependency(this.widget.verticalRun.start);
            addDependency(this.widget.verticalRun.end);
        }
    }

    @Override
    public void update() {
        // Same orientation split as setupConstraints: 1 writes the resolved value as x, otherwise
        // as y.
        if ( ((Guideline) this.widget).getOrientation() == 1) {
            this.widget.setX(this.start.value);
        } else {
            this.widget.setY(this.start.value);
        }
    }

    @Override
    public void resolve() {
        // Only flags the node. The percent value is filled in later by applyPositions, which
        // returns early until this flag is set.
        this.start.markReadyToSolve();
    }

    @Override
    public boolean canResolveLater() {
        // A guideline must resolve in the current pass and is never deferred.
        return false;
    }

    /**
     * Records the link in both directions: node waits on this start, and this start lists node as
     * a dependent.
     */
    public final void addDependency(DependencyNode node) {
        this.start.dependencies.add(node);
        node.targets.add(this.start);
    }
}

package unnamed;

public class GuidelineRun extends Ho {
    public GuidelineRun(L4 relativeWidget) {
        super(relativeWidget);
        relativeWidget.e.f();
        relativeWidget.f.f();
        this.orientation = ((ia) relativeWidget).w1();
    }

    /**
     * Does nothing unless the widget node has c set and j not yet set.
     */
    @Override
    public void applyPositions(x6 system) {
        B6 target = this.widget;
        if (!target.c){
            return;
        }else if(target.j)
            return;
        B6 begin = ((B6) this.widget.l.get(0));
        ia guideline = (ia) this.board;
        // Percent placement rounds half up, e.g. an anchor at 400 with 0.25 gives 400 * 0.25 + 0.5
        // = 100.5, stored as 100.
        int x = (int) (begin.g * ((float)guideline.z1()) + 0.5f);
        this.widget.d(x);
    }

    @Override
    public void setupConstraints(){
        int preciseStart;
        int preciseEnd;
        ia guideline = (ia) this.board;
        preciseStart = guideline.x1();
        preciseEnd = guideline.y1();
        float percentWidth = guideline.z1();

        // Orientation 1 anchors to the e nodes, any other value to the f nodes.
        if(guideline.w1() == 1) {
            // -1 means unset. A start offset wins over an end offset. An end offset is stored
            // negated. With neither set, b marks percent placement against the end node.
            if (preciseStart != -1) {
                this.widget.l.add(this.board.c0.e.h);
                this.board.c0.e.h.k.add(this.widget);
                this.widget.f = preciseStart;
            } else if (preciseEnd != -1) {
                this.widget.l.add(this.board.c0.e.i);
                this.board.c0.e.i.k.add(this.widget);
                this.widget.f = -preciseEnd;
            } else {
                this.widget.b = true;
                this.widget.l.add(this.board.c0.e.i);
                this.board.c0.e.i.k.add(this.widget);
            }
            addDependency(this.board.e.h);
            addDependency(this.board.e.i);
        } else {
            if (preciseStart != -1) {
                this.widget.l.add(this.board.c0.f.h);
                this.board.c0.f.h.k.add(this.widget);
                this.widget.f = preciseStart;
            } else if (preciseEnd != -1) {
                this.widget.l.add(this.board.c0.f.i);
                this.board.c0.f.i.k.add(this.widget);
                this.widget.f = -preciseEnd;
            } else {
                this.widget.b = true;
                this.widget.l.add(this.board.c0.f.i);
                this.board.c0.f.i.k.add(this.widget);
            }
            addDependency(this.board.f.h);
            addDependency(this.board.f.i);
        }
    }

    @Override
    public void update() {
        if ( ((ia) this.board).w1() == 1) {
            this.board.q1(this.widget.g);
        } else {
            this.board.r1(this.widget.g);
        }
    }

    @Override
    public void resolve() {
        this.widget.c();
    }

    @Override
    public boolean canResolveLater() {
        return false;
    }

    /**
     * Links both ways so each side can reach the other.
     */
    public final void addDependency(B6 node) {
        this.widget.k.add(node);
        node.l.add(this.widget);
    }
}

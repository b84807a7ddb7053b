// Stand-in for a layout-solver type that the carried file GuidelineRun uses and no served package holds.
package unnamed;

public abstract class Ho {
    public final B6 widget = new B6();
    public final L4 board;
    public int orientation;

    public Ho(L4 board) {
        this.board = board;
    }

    public abstract void applyPositions(x6 system);

    public abstract void setupConstraints();

    public abstract void update();

    public abstract void resolve();

    public abstract boolean canResolveLater();
}

// Stand-in for a layout-solver type that the carried file GuidelineRun uses and no served package holds.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class B6 {
    public boolean b;
    public boolean c;
    public boolean j;
    public int f;
    public int g;
    public final List k = new ArrayList();
    public final List l = new ArrayList();

    public void d(int value) {
        g = value;
        j = true;
    }

    public void c() {
        c = true;
    }
}

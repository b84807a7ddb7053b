// Stand-in for a library-internal type that the carried file SetSupplier uses and no served package holds.
package unnamed;

import java.util.Set;

public final class SetHolder {
    public final Set set;

    public SetHolder(Set set) {
        this.set = set;
    }
}

/*
 * Final class whose only constructor passes kb1.d0() up to a81.
 */
package unnamed;

public final class ResourceHandle extends a81 implements O81 {
    public ResourceHandle(aa1 accessMarker) {
        super(kb1.d0());
    }
}

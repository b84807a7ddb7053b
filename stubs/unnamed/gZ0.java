// Stand-in for a library-internal type that the carried file AesGcmSivParameters uses and no served package holds.
package unnamed;

public final class gZ0 {
    public gZ0(iZ0 accessMarker) {
    }
}

// Stand-in for a library-internal type that the carried file ParcelableMarker uses and no served package holds.
package unnamed;

public interface BaseMarker {
}

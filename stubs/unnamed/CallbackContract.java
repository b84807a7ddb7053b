// Stand-in for a library-internal type that the carried file EmptyCallback uses and no served package holds.
package unnamed;

public interface CallbackContract {
}

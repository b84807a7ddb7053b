// Stand-in for a library-internal type that the carried file AppEventDispatcher uses and no served package holds.
package unnamed;

public interface ListenerCall {
    void dispatch(Object listener);
}

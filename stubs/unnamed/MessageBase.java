// Stand-in for a library-internal type that the carried file AbstractMessageBase uses and no served package holds.
package unnamed;

public abstract class MessageBase {
}

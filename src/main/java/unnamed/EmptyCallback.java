/*
 * Adds nothing to CallbackContract; it only supplies a concrete implementation.
 */
package unnamed;

public final class EmptyCallback implements CallbackContract {}

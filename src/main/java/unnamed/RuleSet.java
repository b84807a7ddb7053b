/*
 * Declares no fields or methods, so it holds no state and no behaviour.
 */
package unnamed;

public class RuleSet {
}

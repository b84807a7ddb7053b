/*
 * Sorts cards in ascending order of value and, among equal values, by suit byte, giving every card
 * of a deck a fixed place. Subtracting the small value and suit numbers yields the sign the
 * comparator needs.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders cards by value, then by suit.
 */
public class CardComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        GameManager.Card first = (GameManager.Card) o1;
        GameManager.Card second = (GameManager.Card) o2;
        if (first.getValue() != second.getValue())
            return first.getValue() - second.getValue();
        return first.getSuit() - second.getSuit();
    }
}

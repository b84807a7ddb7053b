/*
 * Takes a table pile and, for a played card, chooses which table cards it captures. A table card
 * of equal value always wins. Otherwise every subset of the table is tried through a bitmask,
 * keeping the one with the most cards whose values add up to the played value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the table cards a played card takes: one table card of equal value; with none, the table
 * cards whose values add up to the played value (the largest such set, the first found on a tie);
 * else nothing.
 */
public class CardGrouper {

    public final GameManager.TablePile table;

    public CardGrouper(GameManager.TablePile table) {
        this.table = table;
    }

    public static CardGrouper create(GameManager.TablePile table) {
        return new CardGrouper(table);
    }

    /**
     * Always a new list, which the trick may later clear.
     */
    public List groupCards(GameManager.Card card) {
        List cards = table.getCards();
        List group = new ArrayList();
        for (Object tableCard : cards) {
            // The first card of equal value is returned alone, before any sum is tried.
            if (((GameManager.Card) tableCard).getValue() == card.getValue()) {
                group.add(tableCard);
                return group;
            }
        }
        // Each bit of mask picks one table card; the table holds at most a few cards.
        int best = 0;
        // Masks run from 1 to 2^n - 1. For table values 2, 5 and 4 and a played 7, mask 0b011
        // picks 2 and 5, which sum to 7, and is kept.
        for (int mask = 1; mask < (1 << cards.size()); mask++) {
            int sum = 0;
            for (int i = 0; i < cards.size(); i++) {
                if ((mask & (1 << i)) != 0)
                    sum += ((GameManager.Card) cards.get(i)).getValue();
            }
            // Only a strictly larger bit count replaces the best mask, so among equal-sized sets
            // the lower mask wins.
            if (sum == card.getValue() && Integer.bitCount(mask) > Integer.bitCount(best))
                best = mask;
        }
        // A best mask of 0 leaves the list empty, which means nothing is captured.
        for (int i = 0; i < cards.size(); i++) {
            if ((best & (1 << i)) != 0)
                group.add(cards.get(i));
        }
        return group;
    }
}

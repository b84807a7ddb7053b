/*
 * Holds one shared counter array: updateTable increments it, reset zeroes it, and
 * Settings.chooseCard reads it to pick a discard.
 */
package unnamed;

/**
 * Counts, for each value 1 to 10, the cards that have shown up on the table or been played in the
 * current round.
 */
public class TableController {

    public static TableController instance;

    /**
     * The array is final, so a reference taken to it stays valid across reset.
     */
    public final int[] seenValues = new int[10];

    public static synchronized TableController getInstance() {
        if (instance == null)
            instance = new TableController();
        return instance;
    }

    public void reset() {
        for (int i = 0; i < seenValues.length; i++)
            seenValues[i] = 0;
    }

    public void updateTable(byte value) {
        // Value 1 goes to index 0; a value outside 1 to 10 throws ArrayIndexOutOfBoundsException.
        seenValues[value - 1]++;
    }
}

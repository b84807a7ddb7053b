/*
 * Sorts GameManager.SavedCard objects in ascending order of sequence number: 3 against 7 gives -4,
 * so 3 comes first. Objects of other types throw ClassCastException.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders saved plays by their sequence number, so restored lists follow the order of play.
 */
public class SavedCardComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return ((GameManager.SavedCard) o1).getSequenceNumber() - ((GameManager.SavedCard) o2).getSequenceNumber();
    }
}

package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts Occupation entries by name, A to Z, ignoring case. A missing name sorts first.
 */
public class OccupationComparator implements Comparator<Occupation> {

    @Override
    public int compare(Occupation first, Occupation second) {
        String a = first.getOccupationTitle() == null ? "" : first.getOccupationTitle();
        String b = second.getOccupationTitle() == null ? "" : second.getOccupationTitle();
        return a.compareToIgnoreCase(b);
    }
}

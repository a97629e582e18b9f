package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts parks by name, ignoring case.
 */
public class ParkNameComparator implements Comparator<ParkObject> {
    @Override
    public int compare(ParkObject lhs, ParkObject rhs) {
        return lhs.getParksName().compareToIgnoreCase(rhs.getParksName());
    }
}

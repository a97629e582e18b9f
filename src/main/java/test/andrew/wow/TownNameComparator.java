package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders towns by name, A to Z, ignoring case; a town without a name sorts first.
 */
public class TownNameComparator implements Comparator<Town> {

    @Override
    public int compare(Town first, Town second) {
        String a = first.getTownName() == null ? "" : first.getTownName();
        String b = second.getTownName() == null ? "" : second.getTownName();
        return a.compareToIgnoreCase(b);
    }
}

package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts TownModel entries by name, A to Z, ignoring case. A missing name sorts first.
 */
public class TownModelComparator implements Comparator<TownModel> {

    @Override
    public int compare(TownModel first, TownModel second) {
        String a = first.getTownName() == null ? "" : first.getTownName();
        String b = second.getTownName() == null ? "" : second.getTownName();
        return a.compareToIgnoreCase(b);
    }
}

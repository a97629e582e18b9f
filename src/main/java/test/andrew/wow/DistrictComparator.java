package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts District entries by name, A to Z, ignoring case. A missing name sorts first.
 */
public class DistrictComparator implements Comparator<District> {

    @Override
    public int compare(District first, District second) {
        String a = first.getDistrictName() == null ? "" : first.getDistrictName();
        String b = second.getDistrictName() == null ? "" : second.getDistrictName();
        return a.compareToIgnoreCase(b);
    }
}

package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders religious places by name, A to Z, ignoring case.
 */
public class ReligionRelatedComparator implements Comparator<ReligionRelated> {
    @Override
    public int compare(ReligionRelated first, ReligionRelated second) {
        String a = first.religion_related_name == null ? "" : first.religion_related_name;
        String b = second.religion_related_name == null ? "" : second.religion_related_name;
        return a.compareToIgnoreCase(b);
    }
}

package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts Province entries by name, A to Z, ignoring case. A missing name sorts first.
 */
public class ProvinceComparator implements Comparator<Province> {

    @Override
    public int compare(Province first, Province second) {
        String a = first.getProvinceName() == null ? "" : first.getProvinceName();
        String b = second.getProvinceName() == null ? "" : second.getProvinceName();
        return a.compareToIgnoreCase(b);
    }
}

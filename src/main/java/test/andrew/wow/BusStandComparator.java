package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders bus terminals by name, A to Z, ignoring case.
 */
public class BusStandComparator implements Comparator<BusStandItem> {
    @Override
    public int compare(BusStandItem first, BusStandItem second) {
        String a = first.bus_stands_name == null ? "" : first.bus_stands_name;
        String b = second.bus_stands_name == null ? "" : second.bus_stands_name;
        return a.compareToIgnoreCase(b);
    }
}

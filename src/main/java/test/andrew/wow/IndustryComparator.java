package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts industries of either list by name, ignoring case.
 */
public class IndustryComparator implements Comparator<IndustryObject> {
    @Override
    public int compare(IndustryObject lhs, IndustryObject rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }
}

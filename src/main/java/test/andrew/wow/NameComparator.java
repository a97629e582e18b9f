/*
 * Orders NamedItem objects by name in descending order, because rhs is compared against lhs.
 */
package test.andrew.wow;

import java.util.Comparator;

public class NameComparator implements Comparator<NamedItem> {
    @Override
    public int compare(NamedItem lhs, NamedItem rhs) {
        return rhs.getName().compareTo(lhs.getName());
    }
}

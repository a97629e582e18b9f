/*
 * Compares only the public name fields, ignoring case, so "ABC" and "abc" compare as 0.
 */
package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts shelters by name, ignoring case.
 */
public class PanahGahComparator implements Comparator<PanahGahObject> {
    @Override
    public int compare(PanahGahObject lhs, PanahGahObject rhs) {
        return lhs.panah_gah_name.compareToIgnoreCase(rhs.panah_gah_name);
    }
}

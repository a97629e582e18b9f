package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders pick-list rows by their shown name, A to Z, ignoring case.
 */
public class SpinnerItemComparator implements Comparator<SpinnerItem> {

    @Override
    public int compare(SpinnerItem first, SpinnerItem second) {
        String a = first.getName() == null ? "" : first.getName();
        String b = second.getName() == null ? "" : second.getName();
        return a.compareToIgnoreCase(b);
    }
}

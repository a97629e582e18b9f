package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders union councils by name, A to Z, ignoring case; a UC without a name sorts first.
 */
public class UcNameComparator implements Comparator<UcLocation> {

    @Override
    public int compare(UcLocation first, UcLocation second) {
        String a = first.getUcName() == null ? "" : first.getUcName();
        String b = second.getUcName() == null ? "" : second.getUcName();
        return a.compareToIgnoreCase(b);
    }
}

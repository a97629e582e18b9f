package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts Gender entries by name, A to Z, ignoring case. A missing name sorts first.
 */
public class GenderComparator implements Comparator<Gender> {

    @Override
    public int compare(Gender first, Gender second) {
        String a = first.getGenderName() == null ? "" : first.getGenderName();
        String b = second.getGenderName() == null ? "" : second.getGenderName();
        return a.compareToIgnoreCase(b);
    }
}

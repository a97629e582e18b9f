/*
 * Orders EducationalInstitute entries by educational_institutes_name alone.
 */
package test.andrew.wow;

import java.util.Comparator;

/**
 * Sorts institutes by name, ignoring case.
 */
public class EducationalInstituteComparator implements Comparator<EducationalInstitute> {
    @Override
    public int compare(EducationalInstitute lhs, EducationalInstitute rhs) {
        // Names that differ only in case compare as 0.
        return lhs.educational_institutes_name.compareToIgnoreCase(rhs.educational_institutes_name);
    }
}

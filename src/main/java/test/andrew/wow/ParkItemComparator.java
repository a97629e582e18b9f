package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders the rows of a place pick list by name, A to Z, ignoring case, and keeps the "Other" row
 * (a SpinnerItem with id "0") last. It sorts SpinnerItems and the sync items some screens sort
 * before turning them into rows (sub types, green selfie items), whose toString() is their name.
 */
public class ParkItemComparator implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        boolean firstOther = isOther(first);
        boolean secondOther = isOther(second);
        if (firstOther != secondOther) {
            return firstOther ? 1 : -1;
        }
        return nameOf(first).compareToIgnoreCase(nameOf(second));
    }

    private static boolean isOther(Object item) {
        return item instanceof SpinnerItem && "0".equals(((SpinnerItem) item).id);
    }

    private static String nameOf(Object item) {
        String name = item instanceof SpinnerItem ? ((SpinnerItem) item).getName() : String.valueOf(item);
        return name == null ? "" : name;
    }
}

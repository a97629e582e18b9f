package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders services by the server's sort_id, smallest first.
 */
public class ServiceComparator implements Comparator<ServiceType> {

    @Override
    public int compare(ServiceType first, ServiceType second) {
        return Integer.compare(first.getSortId(), second.getSortId());
    }
}

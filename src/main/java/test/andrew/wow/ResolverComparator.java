package test.andrew.wow;

import com.valletia.covid.objects.resolver.ResolverInfoObject;

import java.util.Comparator;

/**
 * Orders open violations by when they were captured, newest first. The timestamps share one
 * pattern (Globals.dateTimeFormat, year first), so their text order is their time order; a
 * record without a timestamp goes last.
 */
public class ResolverComparator implements Comparator<ResolverInfoObject> {

    @Override
    public int compare(ResolverInfoObject first, ResolverInfoObject second) {
        String a = first.getPlaceVisitTimestamp();
        String b = second.getPlaceVisitTimestamp();
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return b.compareTo(a);
    }
}

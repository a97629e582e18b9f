package test.andrew.wow;

import java.util.Comparator;

/**
 * Orders markets by name, A to Z, ignoring case.
 */
public class MarketNameComparator implements Comparator<MarketObject> {
    @Override
    public int compare(MarketObject first, MarketObject second) {
        String a = first.market_name == null ? "" : first.market_name;
        String b = second.market_name == null ? "" : second.market_name;
        return a.compareToIgnoreCase(b);
    }
}

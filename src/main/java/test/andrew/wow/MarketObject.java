/*
 * Holds one market of the sync data. Each getter returns its public field unchanged, so a missing
 * name stays null; MarketNameComparator treats that null as an empty string.
 */
package test.andrew.wow;

/**
 * A market of the sync data (data.market).
 */
public class MarketObject {

    public int market_id;
    public String market_name;
    public int market_town_id;
    public String market_uc_name;
    public String market_uc_number;
    public String market_type;

    public int getMarketId() {
        return market_id;
    }

    /**
     * Only id, name and town id have setters. The UC name, UC number and type can be set only
     * through their public fields.
     */
    public void setMarketId(int market_id) {
        this.market_id = market_id;
    }

    public String getMarketName() {
        return market_name;
    }

    public void setMarketName(String market_name) {
        this.market_name = market_name;
    }

    public int getTownId() {
        return market_town_id;
    }

    public void setTownId(int market_town_id) {
        this.market_town_id = market_town_id;
    }

    public String getUcName() {
        return market_uc_name;
    }

    public String getUcNumber() {
        return market_uc_number;
    }

    public String getMarketType() {
        return market_type;
    }
}

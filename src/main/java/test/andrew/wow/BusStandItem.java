/*
 * Holds one bus terminal of the sync data. The public snake_case fields are also read directly, as
 * BusStandComparator sorts on bus_stands_name, while the getters and setters expose the same
 * values under shorter names. Only id, name and town id have setters; UC name, UC number and
 * market type can be set only through the fields.
 */
package test.andrew.wow;

/**
 * A bus terminal of the sync data (data.bus_stands / data.transport).
 */
public class BusStandItem {

    public int bus_stands_id;
    public String bus_stands_name;
    public int bus_stands_town_id;
    public String bus_stands_uc_name;
    public String bus_stands_uc_number;
    public String market_type;

    public int getBusStandId() {
        return bus_stands_id;
    }

    public void setBusStandId(int bus_stands_id) {
        this.bus_stands_id = bus_stands_id;
    }

    public String getBusStandsName() {
        return bus_stands_name;
    }

    public void setBusStandsName(String bus_stands_name) {
        this.bus_stands_name = bus_stands_name;
    }

    public int getTownId() {
        return bus_stands_town_id;
    }

    public void setTownId(int bus_stands_town_id) {
        this.bus_stands_town_id = bus_stands_town_id;
    }

    public String getUcName() {
        return bus_stands_uc_name;
    }

    public String getUcNumber() {
        return bus_stands_uc_number;
    }

    public String getMarketType() {
        return market_type;
    }
}

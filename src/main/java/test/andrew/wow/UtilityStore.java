package test.andrew.wow;

/**
 * One utility store of the sync data (data.utility_stores), in the town utility_stores_town_id.
 */
public class UtilityStore {

    public int id;
    public String utility_stores_name;
    public int utility_stores_town_id;

    public int getId() {
        return id;
    }

    public String getUtilityStoresName() {
        return utility_stores_name;
    }

    public int getTownId() {
        return utility_stores_town_id;
    }
}

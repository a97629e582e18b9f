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

    public String getUtility_stores_name() {
        return utility_stores_name;
    }

    public int getUtility_stores_town_id() {
        return utility_stores_town_id;
    }
}

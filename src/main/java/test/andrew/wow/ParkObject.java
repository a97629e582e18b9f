package test.andrew.wow;

/**
 * One park of the sync data (data.parks). parks_town_id is numeric text.
 */
public class ParkObject {

    public int parks_id;
    public String parks_name;
    public String parks_town_id;
    public String parks_uc_number;

    public int getParkId() {
        return parks_id;
    }

    public String getParksName() {
        return parks_name;
    }

    public String getTownId() {
        return parks_town_id;
    }
}

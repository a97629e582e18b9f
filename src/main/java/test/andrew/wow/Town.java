/*
 * Holds one town's id and name and the id of the district it belongs to, as public fields with
 * plain getters and setters.
 */
package test.andrew.wow;

public class Town {


    public int town_id;
    /**
     * Nothing here checks that this id matches an existing district; any int is accepted.
     */
    public int town_district_id;
    public String town_name;


    public int getTownDistrictId() {
        return town_district_id;
    }

    public void setTownDistrictId(int district_id) {
        this.town_district_id = district_id;
    }

    public void setTownName(String town_name) {
        this.town_name = town_name;
    }

    public int getTownId() {
        return town_id;
    }

    public void setTownId(int town_id) {
        this.town_id = town_id;
    }

    public String getTownName() {
        return town_name;
    }
}

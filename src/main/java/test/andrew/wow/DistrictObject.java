package test.andrew.wow;

/**
 * A district of the sync data (data.districts). Some screens call its id districtId.
 */
public class DistrictObject {

    public int id;
    public String district_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDistrictId() {
        return id;
    }

    public String getDistrictName() {
        return district_name;
    }

    public void setDistrictName(String district_name) {
        this.district_name = district_name;
    }
}

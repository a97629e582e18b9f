package test.andrew.wow;

/**
 * One district of the master data list; province_idFk links it to its province. The fields are
 * public, so Gson fills them by these names.
 */
public class District {

    public int id;
    public String district_name;
    public int province_idFk;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDistrictName() {
        return district_name;
    }

    public void setDistrictName(String district_name) {
        this.district_name = district_name;
    }

    public int getProvinceIdFk() {
        return province_idFk;
    }

    public void setProvinceIdFk(int province_idFk) {
        this.province_idFk = province_idFk;
    }
}

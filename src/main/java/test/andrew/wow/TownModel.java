/*
 * Plain data holder for one town row, with its name, id and active flag, plus the district and
 * province it belongs to. Every field is public and also has a matching getter and setter.
 */
package test.andrew.wow;

public class TownModel {
    public String district_name;
    /**
     * The id fields are ints and read 0 until they are set.
     */
    public int district_idFk;
    public int province_idFk;
    public int town_id;
    /**
     * The active flag is kept as a String and passes through its getter and setter unchanged.
     */
    public String town_is_active;
    public String town_name;

    public int getDistrictIdFk() {
        return district_idFk;
    }

    public void setDistrictIdFk(int district_idFk) {
        this.district_idFk = district_idFk;
    }

    public void setDistrictName(String district_name) {
        this.district_name = district_name;
    }

    public String getDistrictName() {
        return district_name;
    }

    public void setProvinceIdFk(int province_idFk) {
        this.province_idFk = province_idFk;
    }

    public void setTownIsActive(String town_is_active) {
        this.town_is_active = town_is_active;
    }

    public int getProvinceIdFk() {
        return province_idFk;
    }

    public void setTownId(int town_id) {
        this.town_id = town_id;
    }

    public void setTownName(String town_name) {
        this.town_name = town_name;
    }

    public int getTownId() {
        return town_id;
    }

    public String getTownIsActive() {
        return town_is_active;
    }

    public String getTownName() {
        return town_name;
    }

}

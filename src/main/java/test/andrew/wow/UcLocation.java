/*
 * Plain holder for town_id, uc_name and uc_id, with public fields and accessors that read and
 * write them without checks.
 */
package test.andrew.wow;

public class UcLocation {

    public int town_id;
    public String uc_name;
    public int uc_id;
    public int getTownId() {
        return town_id;
    }

    public void setTownId(int townId) {
        this.town_id = townId;
    }

    public void setUcName(String ucName) {
        this.uc_name = ucName;
    }

    public int getUcId() {
        return this.uc_id;
    }

    public void setUcId(int ucId) {
        this.uc_id = ucId;
    }

    public String getUcName() {
        return this.uc_name;
    }
}

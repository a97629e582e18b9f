/*
 * Plain holder for a province's numeric id and name, where the public fields and the getter and
 * setter pairs read and write the same values.
 */
package test.andrew.wow;

public class Province {

    public int province_id;
    public String province_name;

    public int getProvinceId() {
        return province_id;
    }

    public void setProvinceId(int province_id) {
        this.province_id = province_id;
    }

    public void setProvinceName(String province_name) {
        this.province_name = province_name;
    }

    public String getProvinceName() {
        return province_name;
    }
}

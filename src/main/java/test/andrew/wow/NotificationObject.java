package test.andrew.wow;

/**
 * One notification sent with the sync reply (list "notificationObjects") and kept in
 * NOTIFICATION_TABLE. The field names are the JSON keys, the same as the table's columns.
 * isOpened is "no" until the user has seen it on the notifications screen, then "yes".
 */
public class NotificationObject {

    public int n_id;
    public int n_province_idFk;
    public int n_district_idFk;
    public int n_town_idFk;
    public String n_text;
    public String n_status;
    public String n_created_at;
    public String isOpened = "no";

    public int getId() {
        return n_id;
    }

    public void setId(int n_id) {
        this.n_id = n_id;
    }

    public int getProvinceId() {
        return n_province_idFk;
    }

    public void setProvinceId(int n_province_idFk) {
        this.n_province_idFk = n_province_idFk;
    }

    public int getDistrictId() {
        return n_district_idFk;
    }

    public void setDistrictId(int n_district_idFk) {
        this.n_district_idFk = n_district_idFk;
    }

    public int getTownId() {
        return n_town_idFk;
    }

    public void setTownId(int n_town_idFk) {
        this.n_town_idFk = n_town_idFk;
    }

    public String getText() {
        return n_text;
    }

    public void setText(String n_text) {
        this.n_text = n_text;
    }

    public String getStatus() {
        return n_status;
    }

    public void setStatus(String n_status) {
        this.n_status = n_status;
    }

    public String getCreatedAt() {
        return n_created_at;
    }

    public void setCreatedAt(String n_created_at) {
        this.n_created_at = n_created_at;
    }

    public String getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(String isOpened) {
        this.isOpened = isOpened;
    }
}

package test.andrew.wow;

/**
 * A tree kind of the sync data (data.green_selfie). toString() is the name, which
 * ParkItemComparator sorts by.
 */
public class GreenSelfieItem {

    public Integer id;
    public String green_selfie_name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGreenSelfieName() {
        return green_selfie_name;
    }

    public void setGreenSelfieName(String green_selfie_name) {
        this.green_selfie_name = green_selfie_name;
    }

    @Override
    public String toString() {
        return green_selfie_name;
    }
}

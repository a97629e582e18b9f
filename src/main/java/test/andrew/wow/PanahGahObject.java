package test.andrew.wow;

/**
 * One shelter (panah gah) of the sync data (data.panah_gah), in the town panah_gah_town_id.
 */
public class PanahGahObject {

    public int panah_gah_id;
    public String panah_gah_name;
    public int panah_gah_town_id;

    public int getId() {
        return panah_gah_id;
    }

    public int getTownId() {
        return panah_gah_town_id;
    }
}

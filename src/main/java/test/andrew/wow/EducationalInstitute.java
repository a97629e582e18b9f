package test.andrew.wow;

/**
 * One educational institute of the sync data (data.educational_institutes). The institute belongs
 * to the town given by educational_institutes_town_id.
 */
public class EducationalInstitute {

    public int educational_institutes_id;
    public String educational_institutes_name;
    public int educational_institutes_town_id;

    public int getId() {
        return educational_institutes_id;
    }

    public int getTownId() {
        return educational_institutes_town_id;
    }
}

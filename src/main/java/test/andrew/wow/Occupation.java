package test.andrew.wow;

/**
 * One occupation of the master data list. Only entries with status 1 are offered to the user.
 */
public class Occupation {

    public int id;
    public String occupation_title;
    public int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOccupationId() {
        return id;
    }

    public void setOccupationId(int id) {
        this.id = id;
    }

    public String getOccupationTitle() {
        return occupation_title;
    }

    public void setOccupationTitle(String occupation_title) {
        this.occupation_title = occupation_title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

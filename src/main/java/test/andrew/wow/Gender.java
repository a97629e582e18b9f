package test.andrew.wow;

/**
 * One gender of the master data list (registration and profile forms). The fields are public, so
 * Gson fills them by these names.
 */
public class Gender {

    public int id;
    public String gender_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGenderId() {
        return id;
    }

    public void setGenderId(int id) {
        this.id = id;
    }

    public String getGenderName() {
        return gender_name;
    }

    public void setGenderName(String gender_name) {
        this.gender_name = gender_name;
    }
}

package test.andrew.wow;

/**
 * One query type of the contact-us form (reply of the contact-us load, list "query_types").
 */
public class QueryTypeObject {

    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

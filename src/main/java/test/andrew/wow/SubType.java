package test.andrew.wow;

/**
 * A sub type of a service (ServiceType.sub_types), e.g. a kind of place or occasion;
 * sub_category_name tells which of the two ("Place" / "Occasion") it belongs to.
 * toString() is the name, which ParkItemComparator sorts by.
 */
public class SubType {

    public int id;
    public String name;
    public String sub_category_name;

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

    public String getSubCategoryName() {
        return sub_category_name;
    }

    public void setSubCategoryName(String sub_category_name) {
        this.sub_category_name = sub_category_name;
    }

    @Override
    public String toString() {
        return name;
    }
}

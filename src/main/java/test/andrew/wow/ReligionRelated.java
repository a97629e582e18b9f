package test.andrew.wow;

/**
 * A religious place of the sync data (data.religion_related): its town and the sub type
 * (SubType.id, e.g. mosque) it belongs to.
 */
public class ReligionRelated {

    public int id;
    public String religion_related_name;
    public int town_id;
    public int place_type_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReligionRelatedName() {
        return religion_related_name;
    }

    public void setReligionRelatedName(String religion_related_name) {
        this.religion_related_name = religion_related_name;
    }

    public int getTownId() {
        return town_id;
    }

    public void setTownId(int town_id) {
        this.town_id = town_id;
    }

    public int getPlaceTypeId() {
        return place_type_id;
    }

    public void setPlaceTypeId(int place_type_id) {
        this.place_type_id = place_type_id;
    }
}

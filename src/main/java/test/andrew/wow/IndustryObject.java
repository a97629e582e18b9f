package test.andrew.wow;

/**
 * One industry of the sync data. The same model holds the daily list (data.industries_daily) and
 * the opening list (data.industries_opening); only the name and id pair of its list is set. uc_id
 * is the numeric id of the UC the industry lies in, sent as text.
 */
public class IndustryObject {

    public int industries_daily_id;
    public String industries_daily_name;
    public int industries_opening_id;
    public String industries_opening_name;
    public String uc_id;

    public int getIndustriesOpeningId() {
        return industries_opening_id;
    }

    public String getParentUcId() {
        return uc_id;
    }

    /** The name of whichever list this industry came from. */
    public String getName() {
        return industries_daily_name != null ? industries_daily_name : industries_opening_name;
    }
}

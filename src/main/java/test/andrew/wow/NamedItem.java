package test.andrew.wow;

/**
 * One smart-lock-down area of the sync data (data.smart_lock_down). smart_lock_down_town_id is
 * numeric text.
 */
public class NamedItem {

    public int smart_lock_down_id;
    public String smart_lock_down_name;
    public String smart_lock_down_town_id;

    public int getId() {
        return smart_lock_down_id;
    }

    public String getSmartLockDownName() {
        return smart_lock_down_name;
    }

    /** The area name; NameComparator sorts by it. */
    public String getName() {
        return smart_lock_down_name;
    }

    public String getTownId() {
        return smart_lock_down_town_id;
    }
}

/*
 * Holds one action record with its place, pictures, timestamp, coordinates, comments, type name
 * and submitter. Gson fills it through the no-argument constructor, or Android rebuilds it from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor move the same twelve values in
 * the same order, so an object survives being passed between components. Every field is public and
 * also has a plain getter and setter, so code may read or change the same state either way.
 */
package com.valletia.covid.objects.resolver;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionObject implements Parcelable {
    /**
     * With Gson's default naming, each field is filled from the JSON key spelled exactly like it,
     * so renaming a field changes which key feeds it.
     */
    public int action_visit_id, action_place_id;
    public String action_place_name, action_place_type;
    public String action_picture;
    public String activity_picture;
    public String action_timestamp;
    /**
     * A numeric field with no matching key keeps Java's default of 0, or 0.0 for the coordinates,
     * and that looks the same as a real zero.
     */
    public double action_lat;
    public double action_lng;
    public String action_comments;
    public String action_type_name;
    public String action_submitted_by;

    /** Gson builds the records of the place history reply with this. */
    public ActionObject() {
    }

    /**
     * Reads the values in the exact order writeToParcel writes them: two ints, four strings, two
     * doubles, then three strings. A parcel carries no field names, so any mismatch shifts every
     * later read onto the wrong value or type.
     */
    public ActionObject(Parcel in) {
        this.action_visit_id = in.readInt();
        this.action_place_id = in.readInt();
        this.action_place_name = in.readString();
        this.action_place_type = in.readString();
        this.action_picture = in.readString();
        this.activity_picture = in.readString();
        this.action_timestamp = in.readString();
        this.action_lat = in.readDouble();
        this.action_lng = in.readDouble();
        this.action_comments = in.readString();
        this.action_type_name = in.readString();
        this.action_submitted_by = in.readString();

    }



    /**
     * Android looks up this static field by name to rebuild instances, and arrays of them, when
     * unparcelling.
     */
    public static final Creator<ActionObject> CREATOR = new Creator<ActionObject>() {
        @Override
        public ActionObject createFromParcel(Parcel in) {
            return new ActionObject(in);
        }

        @Override
        public ActionObject[] newArray(int size) {
            return new ActionObject[size];
        }
    };

    public String getActionComments() {
        return action_comments;
    }

    public void setActionPlaceId(int action_place_id) {
        this.action_place_id = action_place_id;
    }

    public void setActionLat(double action_lat) {
        this.action_lat = action_lat;
    }

    public void setActionComments(String action_comments) {
        this.action_comments = action_comments;
    }

    public void setActionVisitId(int action_visit_id) {
        this.action_visit_id = action_visit_id;
    }

    public void setActionLng(double action_lng) {
        this.action_lng = action_lng;
    }

    public void setActionPicture(String action_picture) {
        this.action_picture = action_picture;
    }

    public void setActionPlaceName(String action_place_name) {
        this.action_place_name = action_place_name;
    }

    public void setActionPlaceType(String action_place_type) {
        this.action_place_type = action_place_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setActionSubmittedBy(String action_submitted_by) {
        this.action_submitted_by = action_submitted_by;
    }

    public void setActionTimestamp(String action_timestamp) {
        this.action_timestamp = action_timestamp;
    }

    public void setActionTypeName(String action_type_name) {
        this.action_type_name = action_type_name;
    }

    public double getActionLat() {
        return action_lat;
    }

    public void setActivityPicture(String activity_picture) {
        this.activity_picture = activity_picture;
    }

    public double getActionLng() {
        return action_lng;
    }

    public String getActionPicture() {
        return action_picture;
    }

    public int getActionPlaceId() {
        return action_place_id;
    }

    public String getActionPlaceName() {
        return action_place_name;
    }

    public String getActionPlaceType() {
        return action_place_type;
    }

    public String getActionSubmittedBy() {
        return action_submitted_by;
    }

    public String getActionTimestamp() {
        return action_timestamp;
    }

    public String getActionTypeName() {
        return action_type_name;
    }

    public int getActionVisitId() {
        return action_visit_id;
    }

    public String getActivityPicture() {
        return activity_picture;
    }

    /**
     * Must stay in step with the Parcel constructor, so a new field has to go in at the same
     * position in both. Strings may be null here because writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action_visit_id);
        dest.writeInt(action_place_id);
        dest.writeString(action_place_name);
        dest.writeString(action_place_type);
        dest.writeString(action_picture);
        dest.writeString(activity_picture);
        dest.writeString(action_timestamp);
        dest.writeDouble(action_lat);
        dest.writeDouble(action_lng);
        dest.writeString(action_comments);
        dest.writeString(action_type_name);
        dest.writeString(action_submitted_by);
    }
}

/*
 * Holds one place visit record, with its place, town, uc and market details, and moves it between
 * Gson, Android Parcels and the code that reads it. Gson fills it through the no-argument
 * constructor. writeToParcel and the Parcel constructor carry all twelve fields in one fixed order
 * that differs from the declaration order. Besides the getPlace* accessors it has a second set of
 * names (getImageUrl, getDateCaptured, getReportedBy, getLatitude, getLongitude, getId) that
 * return the very same visit fields, so a change to a visit field shows through both.
 */
package com.valletia.covid.objects.resolver;

import android.os.Parcel;
import android.os.Parcelable;

public class ResolverInfoObject implements Parcelable {

    /**
     * The three ints default to 0, and the two coordinates to 0.0, when Gson finds no matching
     * key.
     */
    public int place_id;
    public int place_town_id;
    public int place_visit_id;
    public String place_uc_number;
    public String place_uc_name;
    public String place_name;
    public String market_type;
    public String place_visit_timestamp;
    public double place_visit_lat;
    public double place_visit_lng;
    public String place_visit_picture;
    public String place_visit_submitted_by;



    /**
     * Android uses this when unparcelling a single object, and createTypedArrayList in the sync
     * reply object uses it to rebuild each list element.
     */
    public static final Creator<ResolverInfoObject> CREATOR = new Creator<ResolverInfoObject>() {
        @Override
        public ResolverInfoObject createFromParcel(Parcel in) {
            return new ResolverInfoObject(in);
        }

        @Override
        public ResolverInfoObject[] newArray(int size) {
            return new ResolverInfoObject[size];
        }
    };

    public String getMarketType() {
        return market_type;
    }

    public void setPlaceVisitLat(double place_visit_lat) {
        this.place_visit_lat = place_visit_lat;
    }

    public void setPlaceId(int place_id) {
        this.place_id = place_id;
    }

    public void setMarketType(String market_type) {
        this.market_type = market_type;
    }

    public void setPlaceVisitLng(double place_visit_lng) {
        this.place_visit_lng = place_visit_lng;
    }

    public void setPlaceTownId(int place_town_id) {
        this.place_town_id = place_town_id;
    }

    public void setPlaceName(String place_name) {
        this.place_name = place_name;
    }

    public void setPlaceVisitId(int place_visit_id) {
        this.place_visit_id = place_visit_id;
    }

    public void setPlaceUcName(String place_uc_name) {
        this.place_uc_name = place_uc_name;
    }

    public void setPlaceUcNumber(String place_uc_number) {
        this.place_uc_number = place_uc_number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPlaceVisitPicture(String place_visit_picture) {
        this.place_visit_picture = place_visit_picture;
    }

    public void setPlaceVisitSubmittedBy(String place_visit_submitted_by) {
        this.place_visit_submitted_by = place_visit_submitted_by;
    }

    public void setPlaceVisitTimestamp(String place_visit_timestamp) {
        this.place_visit_timestamp = place_visit_timestamp;
    }

    public int getPlaceId() {
        return place_id;
    }

    public String getPlaceName() {
        return this.place_name;
    }

    public int getPlaceTownId() {
        return place_town_id;
    }

    public String getPlaceUcName() {
        return place_uc_name;
    }

    public String getPlaceUcNumber() {
        return place_uc_number;
    }

    public int getPlaceVisitId() {
        return place_visit_id;
    }

    public double getPlaceVisitLat() {
        return place_visit_lat;
    }

    public double getPlaceVisitLng() {
        return place_visit_lng;
    }

    public String getPlaceVisitPicture() {
        return place_visit_picture;
    }

    public String getPlaceVisitSubmittedBy() {
        return place_visit_submitted_by;
    }

    public String getPlaceVisitTimestamp() {
        return place_visit_timestamp;
    }

    /** Gson builds the records from the sync reply with this. */
    public ResolverInfoObject() {
    }

    /** The violation photo (place_visit_picture). */
    public String getImageUrl() {
        return place_visit_picture;
    }

    /** When the violation was captured (place_visit_timestamp, Globals.dateTimeFormat). */
    public String getDateCaptured() {
        return place_visit_timestamp;
    }

    /**
     * Returns the same value as getPlaceVisitSubmittedBy.
     */
    public String getReportedBy() {
        return place_visit_submitted_by;
    }

    /**
     * getLatitude and getLongitude return the visit coordinates, the same values as
     * getPlaceVisitLat and getPlaceVisitLng.
     */
    public double getLatitude() {
        return place_visit_lat;
    }

    public double getLongitude() {
        return place_visit_lng;
    }

    /** The visit's id, which the resolver action refers to. */
    public int getId() {
        return place_visit_id;
    }

    /**
     * Reads visit id, place id, place name, town id, picture, timestamp, lat, lng, submitted by,
     * uc name, uc number, then market type. Here place_town_id sits between two strings, unlike in
     * the field list. This order must mirror writeToParcel, or the reads drift onto the wrong
     * type.
     */
    public ResolverInfoObject(Parcel in) {
        this.place_visit_id = in.readInt();
        this.place_id       = in.readInt();
        this.place_name     = in.readString();
        this.place_town_id  = in.readInt();
        this.place_visit_picture = in.readString();
        this.place_visit_timestamp = in.readString();
        this.place_visit_lat = in.readDouble();
        this.place_visit_lng = in.readDouble();
        this.place_visit_submitted_by= in.readString();
        this.place_uc_name = in.readString();
        this.place_uc_number = in.readString();
        this.market_type = in.readString();

    }


    /**
     * Every record inside a typed list of the sync reply is written by this method. Changing the
     * order or adding a field therefore changes the layout of every list parcel, and needs the
     * same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(place_visit_id);
        dest.writeInt(place_id);
        dest.writeString(place_name);
        dest.writeInt(place_town_id);
        dest.writeString(place_visit_picture);
        dest.writeString(place_visit_timestamp);
        dest.writeDouble(place_visit_lat);
        dest.writeDouble(place_visit_lng);
        dest.writeString(place_visit_submitted_by);
        dest.writeString(place_uc_name);
        dest.writeString(place_uc_number);
        dest.writeString(market_type);
    }
}

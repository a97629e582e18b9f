/*
 * Holds the lists a resolver sync reply carries: lookup lists (services, districts, towns),
 * sixteen lists of ResolverInfoObject records grouped by category, and lists of questions, visit
 * details and notifications, plus two filter titles. Gson fills it through the no-argument
 * constructor. Every list starts as an empty ArrayList, so a key missing from the JSON leaves an
 * empty list rather than null. Passing it through a Parcel keeps only the two titles and the
 * sixteen ResolverInfoObject lists. The other six lists come back as fresh empty lists from their
 * initializers.
 */
package com.valletia.covid.objects.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import test.andrew.wow.DistrictObject;
import test.andrew.wow.NotificationObject;
import test.andrew.wow.QuestionObject;
import test.andrew.wow.ServiceType;
import test.andrew.wow.Town;
import test.andrew.wow.VisitDetail;

public class SyncResolverDataMobileSubObject implements Parcelable {
    /**
     * Both titles are parcelled first, ahead of all the lists, and either may be null.
     */
    public String parent_filter_title;
    public String child_filter_title;
    /**
     * services, districts and towns, like questions, visits_details and notificationObjects below,
     * are not written to the parcel. After unparcelling they hold only the empty lists their
     * initializers create.
     */
    public ArrayList<ServiceType> services = new ArrayList<>();
    public ArrayList<DistrictObject> districts = new ArrayList<>();
    public ArrayList<Town> towns = new ArrayList<>();

    /**
     * The sixteen ResolverInfoObject lists share one record type, so a record's category comes
     * from the list that holds it. These are the lists the parcel carries, in declaration order.
     */
    public ArrayList<ResolverInfoObject> market = new ArrayList<>();
    public ArrayList<ResolverInfoObject> ucs = new ArrayList<>();
    public ArrayList<ResolverInfoObject> market_types = new ArrayList<>();
    public ArrayList<ResolverInfoObject> industries_daily = new ArrayList<>();
    public ArrayList<ResolverInfoObject> industries_opening = new ArrayList<>();
    public ArrayList<ResolverInfoObject> offices = new ArrayList<>();
    public ArrayList<ResolverInfoObject> transport = new ArrayList<>();
    public ArrayList<ResolverInfoObject> parks = new ArrayList<>();
    public ArrayList<ResolverInfoObject> bus_stands = new ArrayList<>();
    public ArrayList<ResolverInfoObject> price_control = new ArrayList<>();
    public ArrayList<ResolverInfoObject> smart_lock_down = new ArrayList<>();
    public ArrayList<ResolverInfoObject> panah_gah = new ArrayList<>();
    public ArrayList<ResolverInfoObject> educational_institutes = new ArrayList<>();
    public ArrayList<ResolverInfoObject> solid_waste = new ArrayList<>();
    public ArrayList<ResolverInfoObject> religious_activities = new ArrayList<>();
    public ArrayList<ResolverInfoObject> utility_stores = new ArrayList<>();
    public ArrayList<QuestionObject> questions = new ArrayList<>();
    public ArrayList<VisitDetail> visits_details = new ArrayList<>();
    public ArrayList<NotificationObject> notificationObjects = new ArrayList<>();


    /**
     * Android uses this to rebuild the whole reply, including the nested lists, when a parcel
     * holding it is read back.
     */
    public static final Creator<SyncResolverDataMobileSubObject> CREATOR = new Creator<SyncResolverDataMobileSubObject>() {
        @Override
        public SyncResolverDataMobileSubObject createFromParcel(Parcel in) {
            return new SyncResolverDataMobileSubObject(in);
        }

        @Override
        public SyncResolverDataMobileSubObject[] newArray(int size) {
            return new SyncResolverDataMobileSubObject[size];
        }
    };

    /**
     * Getters hand back the live list, not a copy. Adding to or clearing the result changes this
     * object and what a later writeToParcel sends.
     */
    public ArrayList<ResolverInfoObject> getTransport() {
        return transport;
    }

    public ArrayList<ResolverInfoObject> getUcs() {
        return ucs;
    }

    public ArrayList<ResolverInfoObject> getUtilityStores() {
        return utility_stores;
    }

    /** Gson builds the reply with this, so lists missing from the JSON stay empty, not null. */
    public SyncResolverDataMobileSubObject() {
    }

    public ArrayList<VisitDetail> getVisitsDetails() {
        return visits_details;
    }

    public ArrayList<ResolverInfoObject> getBusStands() {
        return bus_stands;
    }

    public void setChildFilterTitle(String child_filter_title) {
        this.child_filter_title = child_filter_title;
    }

    /**
     * Setters replace the list reference, so passing null undoes the empty-list default. A null
     * ResolverInfoObject list is parcelled as a marker that createTypedArrayList turns back into
     * null.
     */
    public void setBusStands(ArrayList<ResolverInfoObject> bus_stands) {
        this.bus_stands = bus_stands;
    }

    public void setParentFilterTitle(String parent_filter_title) {
        this.parent_filter_title = parent_filter_title;
    }

    public void setDistricts(ArrayList<DistrictObject> districts) {
        this.districts = districts;
    }

    public void setEducationalInstitutes(ArrayList<ResolverInfoObject> educational_institutes) {
        this.educational_institutes = educational_institutes;
    }

    public void setIndustriesDaily(ArrayList<ResolverInfoObject> industries_daily) {
        this.industries_daily = industries_daily;
    }

    /**
     * Returns 0 because no title or list element holds a file descriptor; ResolverInfoObject
     * carries only ints, doubles and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setIndustriesOpening(ArrayList<ResolverInfoObject> industries_opening) {
        this.industries_opening = industries_opening;
    }

    public void setMarket(ArrayList<ResolverInfoObject> market) {
        this.market = market;
    }

    public void setMarketTypes(ArrayList<ResolverInfoObject> market_types) {
        this.market_types = market_types;
    }

    public String getChildFilterTitle() {
        return child_filter_title;
    }

    public void setNotificationObjects(ArrayList<NotificationObject> notificationObjects) {
        this.notificationObjects = notificationObjects;
    }

    public ArrayList<DistrictObject> getDistricts() {
        return districts;
    }

    public void setOffices(ArrayList<ResolverInfoObject> offices) {
        this.offices = offices;
    }

    public ArrayList<ResolverInfoObject> getEducationalInstitutes() {
        return educational_institutes;
    }

    public void setPanahGah(ArrayList<ResolverInfoObject> panah_gah) {
        this.panah_gah = panah_gah;
    }

    public ArrayList<ResolverInfoObject> getIndustriesDaily() {
        return industries_daily;
    }

    public void setParks(ArrayList<ResolverInfoObject> parks) {
        this.parks = parks;
    }

    public ArrayList<ResolverInfoObject> getIndustriesOpening() {
        return industries_opening;
    }

    public void setPriceControl(ArrayList<ResolverInfoObject> price_control) {
        this.price_control = price_control;
    }

    public ArrayList<ResolverInfoObject> getMarket() {
        return market;
    }

    public void setQuestions(ArrayList<QuestionObject> questions) {
        this.questions = questions;
    }

    public ArrayList<ResolverInfoObject> getMarketTypes() {
        return market_types;
    }

    public void setReligiousActivities(ArrayList<ResolverInfoObject> religious_activities) {
        this.religious_activities = religious_activities;
    }

    public ArrayList<NotificationObject> getNotificationObjects() {
        return notificationObjects;
    }

    public void setServices(ArrayList<ServiceType> services) {
        this.services = services;
    }

    public ArrayList<ResolverInfoObject> getOffices() {
        return offices;
    }

    public void setSmartLockDown(ArrayList<ResolverInfoObject> smart_lock_down) {
        this.smart_lock_down = smart_lock_down;
    }

    public ArrayList<ResolverInfoObject> getPanahGah() {
        return panah_gah;
    }

    public void setSolidWaste(ArrayList<ResolverInfoObject> solid_waste) {
        this.solid_waste = solid_waste;
    }

    public String getParentFilterTitle() {
        return parent_filter_title;
    }

    public void setTowns(ArrayList<Town> towns) {
        this.towns = towns;
    }

    public ArrayList<ResolverInfoObject> getParks() {
        return parks;
    }

    public void setTransport(ArrayList<ResolverInfoObject> transport) {
        this.transport = transport;
    }

    public ArrayList<ResolverInfoObject> getPriceControl() {
        return price_control;
    }

    public void setUcs(ArrayList<ResolverInfoObject> ucs) {
        this.ucs = ucs;
    }

    public ArrayList<QuestionObject> getQuestions() {
        return questions;
    }

    public void setUtilityStores(ArrayList<ResolverInfoObject> utility_stores) {
        this.utility_stores = utility_stores;
    }

    public ArrayList<ResolverInfoObject> getReligiousActivities() {
        return religious_activities;
    }

    public void setVisitsDetails(ArrayList<VisitDetail> visits_details) {
        this.visits_details = visits_details;
    }

    public ArrayList<ServiceType> getServices() {
        return services;
    }



    /**
     * Reads the two titles and then the sixteen lists in the same sequence writeToParcel uses.
     * Each list read consumes its own length prefix and elements, so a list left out or swapped
     * here misaligns every value after it.
     */
    public SyncResolverDataMobileSubObject(Parcel in) {
        this.parent_filter_title = in.readString();
        this.child_filter_title = in.readString();

        // createTypedArrayList builds each element through ResolverInfoObject.CREATOR, so
        // ResolverInfoObject's Parcel constructor decides the element layout.
        this.market = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.ucs    = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.market_types = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.industries_daily = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.industries_opening = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.offices = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.transport = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.parks = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.bus_stands = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.price_control = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.smart_lock_down = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.panah_gah = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.educational_institutes = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.solid_waste = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.religious_activities = in.createTypedArrayList(ResolverInfoObject.CREATOR);
        this.utility_stores = in.createTypedArrayList(ResolverInfoObject.CREATOR);

    }

    /**
     * A new list needs its write added here and the matching read at the same position in the
     * Parcel constructor. writeTypedList only accepts lists of Parcelable elements, so carrying
     * one of the six unparcelled lists this way needs an element type that implements Parcelable
     * with a CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.parent_filter_title);
        dest.writeString(this.child_filter_title);

        // writeTypedList writes the list size followed by each element's writeToParcel output, or
        // a size of -1 for a null list, which the matching read relies on.
        dest.writeTypedList(this.market);
        dest.writeTypedList(this.ucs);
        dest.writeTypedList(this.market_types);
        dest.writeTypedList(this.industries_daily);
        dest.writeTypedList(this.industries_opening);
        dest.writeTypedList(this.offices);
        dest.writeTypedList(this.transport);
        dest.writeTypedList(this.parks);
        dest.writeTypedList(this.bus_stands);
        dest.writeTypedList(this.price_control);
        dest.writeTypedList(this.smart_lock_down);
        dest.writeTypedList(this.panah_gah);
        dest.writeTypedList(this.educational_institutes);
        dest.writeTypedList(this.solid_waste);
        dest.writeTypedList(this.religious_activities);
        dest.writeTypedList(this.utility_stores);

    }

    /**
     * Like the other getters, returns the stored list itself. After unparcelling it is whatever
     * createTypedArrayList produced, which is an empty list when the source list was empty.
     */
    public ArrayList<ResolverInfoObject> getSmartLockDown() {
        return smart_lock_down;
    }

    public ArrayList<ResolverInfoObject> getSolidWaste() {
        return solid_waste;
    }

    /**
     * towns is not parcelled, so on an unparcelled copy this returns an empty list even if the
     * sender's list had entries.
     */
    public ArrayList<Town> getTowns() {
        return towns;
    }

}

/*
 * Holds the data section of a sync reply as public lists whose field names double as JSON keys,
 * plus two area-level titles. A new object starts with every list empty and both titles null.
 * Getters hand back the stored list itself, so callers that add or remove items change this
 * object. Setters swap in a new reference. The UC title accessors read and write the same field as
 * the child title.
 */
package test.andrew.wow;

import java.util.ArrayList;

/**
 * The "data" of the tiger sync reply (SyncDataMainObject.data). The field names are the JSON keys.
 * The filter titles name the area levels the server uses (e.g. "Town" or "Division", "UC").
 */
public class SyncDataObject {

    /**
     * The title of the upper area level; it stays null until set or filled from the reply.
     */
    public String parent_filter_title;
    public String child_filter_title;
    /**
     * Each list starts empty, so code that loops over a new object sees zero items instead of
     * null; passing null to a setter undoes this.
     */
    public ArrayList<ServiceType> services = new ArrayList<>();
    public ArrayList<DistrictObject> districts = new ArrayList<>();
    public ArrayList<Town> towns = new ArrayList<>();
    public ArrayList<UcLocation> ucs = new ArrayList<>();
    public ArrayList<QuestionObject> questions = new ArrayList<>();
    public ArrayList<GreenSelfieItem> green_selfie = new ArrayList<>();
    /**
     * Unlike the snake_case fields around it, this name is camelCase, so its JSON key is camelCase
     * too.
     */
    public ArrayList<NotificationObject> notificationObjects = new ArrayList<>();
    public ArrayList<QuestionOption> question_options = new ArrayList<>();
    public ArrayList<NamedItem> smart_lock_down = new ArrayList<>();
    public ArrayList<PanahGahObject> panah_gah = new ArrayList<>();
    public ArrayList<ParkObject> parks = new ArrayList<>();
    public ArrayList<UtilityStore> utility_stores = new ArrayList<>();
    public ArrayList<EducationalInstitute> educational_institutes = new ArrayList<>();
    /**
     * Daily and opening industry records share the IndustryObject type but come in as separate
     * lists; bus_stands and transport below are split the same way.
     */
    public ArrayList<IndustryObject> industries_daily = new ArrayList<>();
    public ArrayList<IndustryObject> industries_opening = new ArrayList<>();
    public ArrayList<MarketObject> market = new ArrayList<>();
    public ArrayList<MarketRecord> sahulat_bazar = new ArrayList<>();
    public ArrayList<BusStandItem> bus_stands = new ArrayList<>();
    public ArrayList<BusStandItem> transport = new ArrayList<>();
    public ArrayList<ReligionRelated> religion_related = new ArrayList<>();

    public SyncDataObject() {
    }

    public String getParentFilterTitle() {
        return parent_filter_title;
    }

    public void setParentFilterTitle(String parent_filter_title) {
        this.parent_filter_title = parent_filter_title;
    }

    public String getChildFilterTitle() {
        return child_filter_title;
    }

    public void setChildFilterTitle(String child_filter_title) {
        this.child_filter_title = child_filter_title;
    }

    /** The UC-level title; the same JSON value as child_filter_title. */
    public String getUcFilterTitle() {
        // Returns child_filter_title, so it always matches getChildFilterTitle.
        return child_filter_title;
    }

    /**
     * Writes the child title, so after setUcFilterTitle("UC") getChildFilterTitle also returns
     * "UC".
     */
    public void setUcFilterTitle(String child_filter_title) {
        this.child_filter_title = child_filter_title;
    }

    public ArrayList<ServiceType> getServices() {
        // Returns the live list, not a copy; adding a ServiceType here changes what every later
        // reader of this object sees.
        return services;
    }

    public void setServices(ArrayList<ServiceType> services) {
        // Replaces the stored reference; a list fetched earlier through the getter is no longer
        // part of this object.
        this.services = services;
    }

    public ArrayList<DistrictObject> getDistricts() {
        return districts;
    }

    public void setDistricts(ArrayList<DistrictObject> districts) {
        this.districts = districts;
    }

    public ArrayList<Town> getTowns() {
        return towns;
    }

    public void setTowns(ArrayList<Town> towns) {
        this.towns = towns;
    }

    public ArrayList<UcLocation> getUcs() {
        return ucs;
    }

    public void setUcs(ArrayList<UcLocation> ucs) {
        this.ucs = ucs;
    }

    public ArrayList<QuestionObject> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<QuestionObject> questions) {
        this.questions = questions;
    }

    public ArrayList<GreenSelfieItem> getGreenSelfie() {
        return green_selfie;
    }

    public void setGreenSelfie(ArrayList<GreenSelfieItem> green_selfie) {
        this.green_selfie = green_selfie;
    }

    public ArrayList<NotificationObject> getNotificationObjects() {
        return notificationObjects;
    }

    public void setNotificationObjects(ArrayList<NotificationObject> notificationObjects) {
        this.notificationObjects = notificationObjects;
    }

    public ArrayList<QuestionOption> getQuestionOptions() {
        // From this field onward there are getters but no setters; to replace one of these lists,
        // assign the public field directly.
        return question_options;
    }

    public ArrayList<NamedItem> getSmartLockDown() {
        return smart_lock_down;
    }

    public ArrayList<PanahGahObject> getPanahGah() {
        return panah_gah;
    }

    public ArrayList<ParkObject> getParks() {
        return parks;
    }

    public ArrayList<UtilityStore> getUtilityStores() {
        return utility_stores;
    }

    public ArrayList<EducationalInstitute> getEducationalInstitutes() {
        return educational_institutes;
    }

    public ArrayList<IndustryObject> getIndustriesDaily() {
        return industries_daily;
    }

    public ArrayList<IndustryObject> getIndustriesOpening() {
        return industries_opening;
    }

    public ArrayList<MarketObject> getMarket() {
        return market;
    }

    public ArrayList<MarketRecord> getSahulatBazar() {
        return sahulat_bazar;
    }

    public ArrayList<BusStandItem> getBusStands() {
        return bus_stands;
    }

    public ArrayList<BusStandItem> getTransport() {
        return transport;
    }

    public ArrayList<ReligionRelated> getReligionRelated() {
        // Like the other getters, this returns the stored list, which is empty unless filled after
        // construction.
        return religion_related;
    }
}

/*
 * Holds one service entry: a numeric id, a display name, an icon string, the is_covid and active
 * flags, a sort position and its SubType list. The fields are public and are also reachable
 * through getters and setters. getSubTypes returns the stored list itself.
 */
package test.andrew.wow;

import java.util.ArrayList;

public class ServiceType {

    public int service;

    public String serviceName;

    public String serviceICon;

    public int is_covid;


    public int sort_id;

    public int active;


    /**
     * Starts as an empty list, so getSubTypes never returns null unless setSubTypes was given
     * null.
     */
    public ArrayList<SubType> sub_types = new ArrayList<>();

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setServiceIcon(String serviceICon) {
        this.serviceICon = serviceICon;
    }

    public void setSubTypes(ArrayList<SubType> sub_types) {
        this.sub_types = sub_types;
    }


    public int getIsCovid() {
        return is_covid;
    }

    public void setIsCovid(int is_covid) {
        this.is_covid = is_covid;
    }


    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public String getServiceIcon() {
        return serviceICon;
    }

    public void setSortId(int sort_id) {
        this.sort_id = sort_id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getSortId() {
        return sort_id;
    }

    public ArrayList<SubType> getSubTypes() {
        return sub_types;
    }
}

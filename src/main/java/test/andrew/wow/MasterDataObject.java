package test.andrew.wow;

import java.util.ArrayList;
import java.util.List;

/**
 * The master lists the server sends for the registration and profile forms. Every list starts
 * empty, so a reply that leaves one out still gives an empty list.
 */
public class MasterDataObject {

    public List<Province> provinces = new ArrayList<>();
    public List<District> districts = new ArrayList<>();
    public List<TownModel> towns = new ArrayList<>();
    public List<Occupation> occupations = new ArrayList<>();
    public List<Gender> genders = new ArrayList<>();

    public List<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces;
    }

    public List<District> getDistricts() {
        return districts;
    }

    public void setDistricts(List<District> districts) {
        this.districts = districts;
    }

    public List<TownModel> getTowns() {
        return towns;
    }

    public void setTowns(List<TownModel> towns) {
        this.towns = towns;
    }

    public List<Occupation> getOccupations() {
        return occupations;
    }

    public void setOccupations(List<Occupation> occupations) {
        this.occupations = occupations;
    }

    public List<Gender> getGenders() {
        return genders;
    }

    public void setGenders(List<Gender> genders) {
        this.genders = genders;
    }

    /** The same list as getGenders (the profile form calls it gender). */
    public List<Gender> getGender() {
        return genders;
    }
}

/*
 * Holds a city's id and name with its list of areas, and sits in StateModel's city list; status
 * can be set but has no getter.
 */
package jbit.lazizpizza.outlet_model;

import java.util.ArrayList;

/**
 * One city of a state from the outlet list, with its areas.
 */
public class CityModel {
    private String id, cityname, status;
    /**
     * Null until setArea runs. getArea returns this stored list itself, so changes made through it
     * reach this model.
     */
    private ArrayList<AreaModel> area;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<AreaModel> getArea() {
        return area;
    }

    public void setArea(ArrayList<AreaModel> area) {
        this.area = area;
    }
}

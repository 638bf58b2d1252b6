/*
 * Top of the outlet tree: a state's id and name with its CityModel list, each city carrying its
 * own AreaModel list. Status can be set but has no getter.
 */
package jbit.lazizpizza.outlet_model;

import java.util.ArrayList;

/**
 * One state from the outlet list, with its cities.
 */
public class StateModel {
    private String id, name, status;
    /**
     * Null until set; the getter hands back this same list rather than a copy.
     */
    private ArrayList<CityModel> cityModelArrayList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<CityModel> getCityModelArrayList() {
        return cityModelArrayList;
    }

    public void setCityModelArrayList(ArrayList<CityModel> cityModelArrayList) {
        this.cityModelArrayList = cityModelArrayList;
    }
}

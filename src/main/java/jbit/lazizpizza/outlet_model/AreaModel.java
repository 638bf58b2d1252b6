package jbit.lazizpizza.outlet_model;

/**
 * One area of a city from the outlet list. MainOrderNow stores the area's outlet id in id and the
 * area's own id in outlet_id.
 */
public class AreaModel {
    private String id, tblcityId, name, latitude, longitude, status, outlet_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTblcityId(String tblcityId) {
        this.tblcityId = tblcityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOutlet_id(String outlet_id) {
        this.outlet_id = outlet_id;
    }
}

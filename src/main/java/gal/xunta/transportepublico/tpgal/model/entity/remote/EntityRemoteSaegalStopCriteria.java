/*
 * Holds the filters of a stop search sent to the remote service: stop id, name, city, and a
 * location with a radius around it, each written under its snake_case key.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity SaegalStopCriteria
 */
public class EntityRemoteSaegalStopCriteria implements Serializable {

    @SerializedName("stop_id")
    private Integer stopId;

    @SerializedName("name")
    private String name;

    @SerializedName("city_id")
    private Integer cityId;

    /**
     * A nested EntityRemoteLocation written as a JSON object under the location key.
     */
    @SerializedName("location")
    private EntityRemoteLocation location;

    /**
     * Nullable so a search by id, name or city can leave it out; under Gson's default settings a
     * null radius is not written.
     */
    @SerializedName("location_radius")
    private Long locationRadius;

    /**
     * Constructor
     */
    public EntityRemoteSaegalStopCriteria() {
        //do nothing
    }

    /**
     * @param stopId
     * @param name
     * @param cityId
     * @param location
     * @param locationRadius
     */
    public EntityRemoteSaegalStopCriteria(Integer stopId, String name, Integer cityId, EntityRemoteLocation location, Long locationRadius) {
        // Stores each argument unchanged; callers pass null for the filters they do not use.
        this.stopId = stopId;
        this.name = name;
        this.cityId = cityId;
        this.location = location;
        this.locationRadius = locationRadius;
    }

    public Integer getStopId() {
        return stopId;
    }

    public void setStopId(Integer stopId) {
        this.stopId = stopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public EntityRemoteLocation getLocation() {
        return location;
    }

    public void setLocation(EntityRemoteLocation location) {
        this.location = location;
    }

    public Long getLocationRadius() {
        return locationRadius;
    }

    public void setLocationRadius(Long locationRadius) {
        this.locationRadius = locationRadius;
    }
}

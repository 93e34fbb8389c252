/*
 * A stop as Gson reads it: id, name, a nested address and location, and a departure time. The
 * class holds two coordinate forms, the EntityRemoteLocation object and the latitude and longitude
 * strings, and each stays null when its key is missing.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A stop. latitude and longitude as strings are set only on polyline points.
 */
public class EntityRemoteSaegalStop implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private EntityRemoteAddress address;
    @SerializedName("location")
    private EntityRemoteLocation location;
    /**
     * No parsing is done here; the time is handed back exactly as the server's string.
     */
    @SerializedName("departure_time")
    private String departureTime;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityRemoteAddress getAddress() {
        return address;
    }

    public EntityRemoteLocation getLocation() {
        return location;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}

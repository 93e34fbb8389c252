/*
 * A latitude and longitude pair read from or written to JSON. Both are primitives, so a key
 * missing from the JSON leaves its value at 0.0.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteLocation implements Serializable {

    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public EntityRemoteLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

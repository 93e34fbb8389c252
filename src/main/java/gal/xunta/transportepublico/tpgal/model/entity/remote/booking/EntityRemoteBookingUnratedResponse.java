/*
 * Reads a reply giving a count of unrated bookings plus a bearer token, both filled by Gson from
 * JSON.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;

public class EntityRemoteBookingUnratedResponse implements Serializable {

    @SerializedName("token")
    private EntityRemoteBearerToken token;

    /**
     * The JSON key differs from the field name, so renaming the field does not affect parsing, but
     * changing the annotation value does. The field is null if the key is absent.
     */
    @SerializedName("unrated_bookings_number")
    private Integer unratedBookings;

    public Integer getUnratedBookings() {
        return unratedBookings;
    }

    public void setUnratedBookings(Integer unratedBookings) {
        this.unratedBookings = unratedBookings;
    }

    public EntityRemoteBearerToken getToken() {
        return token;
    }

    public void setToken(EntityRemoteBearerToken token) {
        this.token = token;
    }
}

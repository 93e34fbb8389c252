/*
 * Reads the reply to a cancellation: the cancelled booking's id, a bearer token object and a
 * mail_sent flag, each filled by Gson from the matching JSON key.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;

public class EntityRemoteBookingCancelResponse implements Serializable {

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("token")
    private EntityRemoteBearerToken token;

    /**
     * Boxed Boolean that is null when the reply omits mail_sent, so test it with
     * Boolean.TRUE.equals rather than unboxing it.
     */
    @SerializedName("mail_sent")
    private Boolean mailSent;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public EntityRemoteBearerToken getToken() {
        return token;
    }

    public void setToken(EntityRemoteBearerToken token) {
        this.token = token;
    }

    public Boolean getMailSent() {
        return mailSent;
    }

    public void setMailSent(Boolean mailSent) {
        this.mailSent = mailSent;
    }
}

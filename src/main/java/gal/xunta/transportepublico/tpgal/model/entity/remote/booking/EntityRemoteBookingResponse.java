/*
 * Reads the reply to a booking request, which Gson fills from JSON. booking_id arrives as a list
 * of ids rather than a single one, alongside a token, a mail_sent flag and a booking group id.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;
import java.util.List;

public class EntityRemoteBookingResponse implements Serializable {

    @SerializedName("booking_id")
    private List<String> bookingId;

    @SerializedName("token")
    private EntityRemoteBearerToken token;

    @SerializedName("mail_sent")
    private Boolean mailSent;

    /**
     * Same key and Long type as the booking_group_id a booking request sends; null when the reply
     * leaves it out.
     */
    @SerializedName("booking_group_id")
    private Long bookingGroupId;

    public List<String> getBookingId() {
        return bookingId;
    }

    public void setBookingId(List<String> bookingId) {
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

    public Long getBookingGroupId() {
        return bookingGroupId;
    }

    public void setBookingGroupId(Long bookingGroupId) {
        this.bookingGroupId = bookingGroupId;
    }
}

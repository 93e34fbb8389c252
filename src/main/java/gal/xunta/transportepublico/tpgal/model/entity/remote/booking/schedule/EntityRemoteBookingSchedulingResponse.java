/*
 * Reads the reply to a scheduling request, which Gson splits into a list under "bookings" and a
 * list under "errors", plus a token and a mail_sent flag. Both item types implement the Booking
 * interface, so getBookings can merge them into one list. Callers can walk that list and use
 * isSuccessful to tell the entries apart, with getDate and getText available on each.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntityRemoteBookingSchedulingResponse implements Serializable {

    @SerializedName("bookings")
    private List<SuccessfulBooking> successfulBookings;

    @SerializedName("errors")
    private List<FailedBooking> failedBookings;

    @SerializedName("token")
    private EntityRemoteBearerToken token;

    @SerializedName("mail_sent")
    private Boolean mailSent;

    public List<SuccessfulBooking> getSuccessfulBookings() {
        return successfulBookings;
    }

    public List<FailedBooking> getFailedBookings() {
        return failedBookings;
    }

    public EntityRemoteBearerToken getToken() {
        return token;
    }

    public Boolean getMailSent() {
        return mailSent;
    }

    // Failed bookings come first, followed by the successful ones
    @SuppressWarnings("unchecked")
    public List<Booking> getBookings() {
        // Builds a fresh list on each call and skips either list when its key was absent, so with
        // both absent it returns an empty list. For example, 2 errors and 3 bookings give 5
        // entries: indexes 0 and 1 failed, and 2 to 4 successful.
        List<Booking> bookings = new ArrayList();
        if (failedBookings != null) {
            bookings.addAll(failedBookings);
        }
        if (successfulBookings != null) {
            bookings.addAll(successfulBookings);
        }

        return bookings;
    }

    public interface Booking {

        Date getDate();

        String getText();

        boolean isSuccessful();
    }

    public static class FailedBooking implements Booking, Serializable {

        @SerializedName("error")
        private String error;

        @SerializedName("error_code")
        private String errorCode;

        @SerializedName("date")
        private Date date;

        public Date getDate() {
            return date;
        }

        public String getError() {
            return error;
        }

        public String getErrorCode() {
            return errorCode;
        }

        @Override
        public String getText() {
            // Returns an empty string; the server's message is read through getError and
            // getErrorCode instead.
            return "";
        }

        @Override
        public boolean isSuccessful() {
            return false;
        }
    }

    public static class SuccessfulBooking implements Booking, Serializable {

        @SerializedName("booking_id")
        private List<String> bookingId;

        /**
         * Read from booking_date, while a failed entry reads its date from date.
         */
        @SerializedName("booking_date")
        private Date date;

        public Date getDate() {
            return date;
        }

        public String getText() {
            // First id in the list, or an empty string when the list is null or empty.
            return bookingId != null && bookingId.size() > 0 ? bookingId.get(0) : "";
        }

        public List<String> getBookingId() {
            return bookingId;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }
    }
}

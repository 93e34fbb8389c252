/*
 * Builds the body of a scheduling request for one booking id over a date range given as text, with
 * a daily value and a weekly rule. Everything is set in the constructor and written by Gson.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule;

import com.google.gson.annotations.SerializedName;

public class EntityRemoteBookingSchedulingRequest {

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("date_from")
    private String dateFrom;

    @SerializedName("date_to")
    private String dateTo;

    /**
     * Both daily and weekly may be passed as null; with Gson's default settings a null field is
     * left out of the JSON.
     */
    @SerializedName("daily")
    private Integer daily;

    @SerializedName("weekly")
    private EntityRemoteFrequencyWeekly weekly;

    public EntityRemoteBookingSchedulingRequest(String bookingId,
            String dateFrom,
            String dateTo,
            Integer daily,
            EntityRemoteFrequencyWeekly weekly) {

        this.bookingId = bookingId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.daily = daily;
        this.weekly = weekly;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public Integer getDaily() {
        return daily;
    }

    public EntityRemoteFrequencyWeekly getWeekly() {
        return weekly;
    }
}

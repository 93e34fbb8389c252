/*
 * Builds the body of a new booking request. Trip and stop ids, date, seat number, citizen,
 * operator, an optional group id and an adapted flag are all set in the constructor and only read
 * afterwards, and Gson writes them under the keys below.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteCitizen;

import java.io.Serializable;

public class EntityRemoteBookingRequest implements Serializable {

    /**
     * Every request built here is tagged with this origin system; callers cannot choose another
     * value.
     */
    private static final String ORIGIN_SYSTEM_ANDROID = "ANDROID";

    @SerializedName("expedition_id")
    private Integer expeditionId;

    @SerializedName("origin_id")
    private Integer originId;

    @SerializedName("destination_id")
    private Integer destinationId;

    /**
     * Sent as ready-made text, so the caller must format the date the way the server expects; no
     * Date conversion happens here.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("seat_number")
    private Integer seatNumber;

    @SerializedName("citizen")
    private EntityRemoteCitizen citizen;

    @SerializedName("operator_id")
    private Integer operatorId;

    /**
     * Nullable, and Gson by default leaves null fields out of the JSON, so passing null omits
     * booking_group_id entirely. Its key and type match the booking_group_id returned in a booking
     * response.
     */
    @SerializedName("booking_group_id")
    private Long bookingGroupId;

    @SerializedName("origin_system")
    private String originSystem;

    /**
     * A primitive boolean is always written, even when false, whereas the boxed fields can be
     * omitted when null.
     */
    @SerializedName("adapted")
    private boolean adapted;

    public EntityRemoteBookingRequest(Integer expeditionId,
            Integer originId,
            Integer destinationId,
            String date,
            Integer seatNumber,
            EntityRemoteCitizen citizen,
            Integer operatorId,
            Long bookingGroupId,
            boolean adapted) {

        this.expeditionId = expeditionId;
        this.originId = originId;
        this.destinationId = destinationId;
        this.date = date;
        this.seatNumber = seatNumber;
        this.citizen = citizen;
        this.operatorId = operatorId;
        this.bookingGroupId = bookingGroupId;
        this.originSystem = ORIGIN_SYSTEM_ANDROID;
        this.adapted = adapted;
    }

    public Integer getExpeditionId() {
        return expeditionId;
    }

    public Integer getOriginId() {
        return originId;
    }

    public Integer getDestinationId() {
        return destinationId;
    }

    public String getDate() {
        return date;
    }

    public Integer getSeatNumber() {
        return seatNumber;
    }

    public EntityRemoteCitizen getCitizen() {
        return citizen;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public Long getBookingGroupId() {
        return bookingGroupId;
    }

    public String getOriginSystem() {
        return originSystem;
    }

    public boolean isAdapted() {
        return adapted;
    }
}

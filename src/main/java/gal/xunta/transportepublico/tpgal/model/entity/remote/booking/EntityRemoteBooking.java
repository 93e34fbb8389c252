/*
 * Holds one booking as received from the remote service. Gson fills it in by matching each JSON
 * key in a @SerializedName annotation to the field below it, and leaves the field null when the
 * key is missing. Nested objects such as operator, service, the two bus stops, citizen and token
 * are parsed into their own types. linked_bookings repeats this same type, so a booking can carry
 * further bookings inside it. Implementing Serializable lets a whole booking go through Java
 * serialization, provided its nested types are serializable as well.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteCitizen;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteOperator;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class EntityRemoteBooking implements Serializable {

    /**
     * Known values for the status field. Status is a boxed Integer, so compare it against these
     * with equals or after a null check, because unboxing a missing status throws
     * NullPointerException.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_CANCELLED = 2;

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("operator")
    private EntityRemoteOperator operator;

    @SerializedName("service")
    private EntityRemoteService service;

    @SerializedName("origin_busstop")
    private EntityRemoteBusStop origin;

    @SerializedName("destination_busstop")
    private EntityRemoteBusStop destination;

    /**
     * How the text under "date" and "cancelation_date" becomes a Date depends on the date format
     * configured on the Gson instance that parses the response.
     */
    @SerializedName("date")
    private Date date;

    @SerializedName("citizen")
    private EntityRemoteCitizen citizen;

    @SerializedName("status")
    private Integer status;

    @SerializedName("cancelation_date")
    private Date cancelationDate;

    @SerializedName("user_name")
    private String userName;

    /**
     * Each element has the full shape of a booking, including its own linked_bookings list. The
     * list is null, not empty, when the key is absent.
     */
    @SerializedName("linked_bookings")
    private List<EntityRemoteBooking> linkedBookings;

    @SerializedName("token")
    private EntityRemoteBearerToken token;

    /**
     * Boxed so that a missing key stays null, which is distinct from an explicit false.
     */
    @SerializedName("service_evaluated")
    private Boolean serviceEvaluated;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public EntityRemoteOperator getOperator() {
        return operator;
    }

    public void setOperator(EntityRemoteOperator operator) {
        this.operator = operator;
    }

    public EntityRemoteService getService() {
        return service;
    }

    public void setService(EntityRemoteService service) {
        this.service = service;
    }

    public EntityRemoteBusStop getOrigin() {
        return origin;
    }

    public void setOrigin(EntityRemoteBusStop origin) {
        this.origin = origin;
    }

    public EntityRemoteBusStop getDestination() {
        return destination;
    }

    public void setDestination(EntityRemoteBusStop destination) {
        this.destination = destination;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public EntityRemoteCitizen getCitizen() {
        return citizen;
    }

    public void setCitizen(EntityRemoteCitizen citizen) {
        this.citizen = citizen;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCancelationDate() {
        return cancelationDate;
    }

    public void setCancelationDate(Date cancelationDate) {
        this.cancelationDate = cancelationDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<EntityRemoteBooking> getLinkedBookings() {
        return linkedBookings;
    }

    public void setLinkedBookings(List<EntityRemoteBooking> linkedBookings) {
        this.linkedBookings = linkedBookings;
    }

    public EntityRemoteBearerToken getToken() {
        return token;
    }

    public void setToken(EntityRemoteBearerToken token) {
        this.token = token;
    }

    public Boolean getServiceEvaluated() {
        return serviceEvaluated;
    }

    public void setServiceEvaluated(Boolean serviceEvaluated) {
        this.serviceEvaluated = serviceEvaluated;
    }
}

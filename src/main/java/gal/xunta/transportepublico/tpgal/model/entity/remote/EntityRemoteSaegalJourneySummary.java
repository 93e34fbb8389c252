/*
 * One journey inside a timetable, as read from the remote service: its id, the stop it departs
 * from, the departure time and the stops it passes.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Entity Saegal Remote Summary
 */
public class EntityRemoteSaegalJourneySummary implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("departure_stop_id")
    private Integer departureStopId;

    @SerializedName("departure_stop_name")
    private String departureStopName;

    /**
     * Kept as the string the service sends; nothing in this class parses or validates it as a
     * time.
     */
    @SerializedName("departure_time")
    private String departureTime;

    /**
     * Each entry is an EntityRemoteSaegalStop, the same type the polyline uses for its locations;
     * null when the key is absent.
     */
    @SerializedName("stops")
    private List<EntityRemoteSaegalStop> stops;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDepartureStopId() {
        return departureStopId;
    }

    public void setDepartureStopId(Integer departureStopId) {
        this.departureStopId = departureStopId;
    }

    public String getDepartureStopName() {
        return departureStopName;
    }

    public void setDepartureStopName(String departureStopName) {
        this.departureStopName = departureStopName;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public List<EntityRemoteSaegalStop> getStops() {
        return stops;
    }

    public void setStops(List<EntityRemoteSaegalStop> stops) {
        this.stops = stops;
    }
}

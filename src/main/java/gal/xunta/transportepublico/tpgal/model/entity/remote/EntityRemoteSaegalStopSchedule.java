/*
 * Holds one scheduled or expected passage of a journey at a stop, as read from the remote service.
 * It carries the line and direction with their names, the origin and destination stops of the
 * journey, aimed and expected arrival and departure times, and a distance from the stop. All
 * fields are plain values with getters and setters, and none is derived from another.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * SaegalStop Schedule Remote Entity.
 */
public class EntityRemoteSaegalStopSchedule implements Serializable {


    /**
     * The ids are primitive ints, so a key missing from the JSON leaves the id at 0 rather than
     * null.
     */
    @SerializedName("stop_id")
    private int stopId;

    /**
     * Unlike the snake_case keys of the other fields, this one is read from the exact camel case
     * key coupleId.
     */
    @SerializedName("coupleId")
    private int coupleId;

    @SerializedName("journey_id")
    private int journeyId;

    @SerializedName("line_id")
    private int lineId;

    @SerializedName("line_name")
    private String lineName;

    /**
     * Paired with directionName below; both are copied from the response as they are.
     */
    @SerializedName("direction_id")
    private int directionId;

    @SerializedName("direction_name")
    private String directionName;

    /**
     * The origin stop is given by id, full name and short name, three separate keys.
     */
    @SerializedName("stop_origin_id")
    private int stopOriginId;

    @SerializedName("stop_origin_name")
    private String stopOriginName;

    @SerializedName("stop_origin_short_name")
    private String stopOriginShortName;

    /**
     * The destination stop uses the same three keys as the origin, with the destination prefix.
     */
    @SerializedName("stop_destination_id")
    private int stopDestinationId;

    @SerializedName("stop_destination_name")
    private String stopDestinationName;

    @SerializedName("stop_destination_short_name")
    private String stopDestinationShortName;

    /**
     * Times are kept as strings in whatever format the service sends; nothing in this class parses
     * them or compares aimed with expected values.
     */
    @SerializedName("aimed_arrival_time")
    private String aimedArrivalTime;

    @SerializedName("aimed_departure_time")
    private String aimedDepartureTime;

    /**
     * The expected times sit beside the aimed ones, so a caller can show both or compare them
     * after parsing.
     */
    @SerializedName("expected_arrival_time")
    private String expectedArrivalTime;

    @SerializedName("expected_departure_time")
    private String expectedDepartureTime;

    /**
     * A string as well, so any arithmetic on the distance needs parsing by the caller first.
     */
    @SerializedName("distance_from_stop")
    private String distanceFromStop;

    /**
     * Returns 0 when stop_id was absent from the response.
     */
    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public int getCoupleId() {
        return coupleId;
    }

    public void setCoupleId(int coupleId) {
        this.coupleId = coupleId;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public int getDirectionId() {
        return directionId;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public int getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(int journeyId) {
        this.journeyId = journeyId;
    }

    public int getStopOriginId() {
        return stopOriginId;
    }

    public void setStopOriginId(int stopOriginId) {
        this.stopOriginId = stopOriginId;
    }

    public String getStopOriginName() {
        return stopOriginName;
    }

    public void setStopOriginName(String stopOriginName) {
        this.stopOriginName = stopOriginName;
    }

    public String getStopOriginShortName() {
        return stopOriginShortName;
    }

    public void setStopOriginShortName(String stopOriginShortName) {
        this.stopOriginShortName = stopOriginShortName;
    }

    public int getStopDestinationId() {
        return stopDestinationId;
    }

    public void setStopDestinationId(int stopDestinationId) {
        this.stopDestinationId = stopDestinationId;
    }

    public String getStopDestinationName() {
        return stopDestinationName;
    }

    public void setStopDestinationName(String stopDestinationName) {
        this.stopDestinationName = stopDestinationName;
    }

    public String getStopDestinationShortName() {
        return stopDestinationShortName;
    }

    public void setStopDestinationShortName(String stopDestinationShortName) {
        this.stopDestinationShortName = stopDestinationShortName;
    }

    public String getAimedArrivalTime() {
        return aimedArrivalTime;
    }

    public void setAimedArrivalTime(String aimedArrivalTime) {
        this.aimedArrivalTime = aimedArrivalTime;
    }

    public String getAimedDepartureTime() {
        return aimedDepartureTime;
    }

    public void setAimedDepartureTime(String aimedDepartureTime) {
        this.aimedDepartureTime = aimedDepartureTime;
    }

    public String getExpectedArrivalTime() {
        return expectedArrivalTime;
    }

    public void setExpectedArrivalTime(String expectedArrivalTime) {
        this.expectedArrivalTime = expectedArrivalTime;
    }

    /**
     * Returns null when the response had no expected_departure_time key.
     */
    public String getExpectedDepartureTime() {
        return expectedDepartureTime;
    }

    public void setExpectedDepartureTime(String expectedDepartureTime) {
        this.expectedDepartureTime = expectedDepartureTime;
    }

    public String getDistanceFromStop() {
        return distanceFromStop;
    }

    public void setDistanceFromStop(String distanceFromStop) {
        this.distanceFromStop = distanceFromStop;
    }
}

/*
 * Summarises one journey: its id, departure time, departure stop and the list of stops it serves,
 * plus direction, operator, line and direction labels. The label and id fields start as "" or 0
 * instead of null. isEmpty looks only at the departure-related fields.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class JourneySummary {
    /**
     * These four defaults are not touched by either constructor, so the getters return "" or 0
     * until a setter replaces them, and return null only if a setter stores null.
     */
    private String nameDirection = "";
    private String nameOperator = "";
    private Integer lineId = 0;
    private Integer directionId = 0;
    private Integer id;
    /**
     * Kept as text exactly as supplied; nothing here parses it.
     */
    private String departureTime;
    private Integer departureStopId;
    private String departureStopName;
    private List<Stop> stops;

    public JourneySummary() {
    }

    public JourneySummary(Integer id, String departureTime, Integer departureStopId, String departureStopName, List<Stop> stops) {
        this.id = id;
        this.departureTime = departureTime;
        this.departureStopId = departureStopId;
        this.departureStopName = departureStopName;
        this.stops = stops;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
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

    public List<Stop> getStops() {
        return stops;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    public String getNameDirection() {
        return nameDirection;
    }

    public void setNameDirection(String nameDirection) {
        this.nameDirection = nameDirection;
    }

    public String getNameOperator() {
        return nameOperator;
    }

    public void setNameOperator(String nameOperator) {
        this.nameOperator = nameOperator;
    }

    public Integer getLineId() {
        return lineId;
    }

    public void setLineId(Integer lineId) {
        this.lineId = lineId;
    }

    public Integer getDirectionId() {
        return directionId;
    }

    public void setDirectionId(Integer directionId) {
        this.directionId = directionId;
    }

    /**
     * Only the id, departure fields and stops appear; the direction, operator and line fields are
     * left out.
     */
    @Override
    public String toString() {
        return "JourneySummary{" +
                "id=" + id +
                ", departureTime='" + departureTime + '\'' +
                ", departureStopId=" + departureStopId +
                ", departureStopName='" + departureStopName + '\'' +
                ", stops=" + stops +
                '}';
    }

    /**
     * True only when the id, the departure stop id and the stop list are null and the departure
     * time and stop name are null or "". The defaulted direction, operator and line fields are
     * ignored, so a summary with only those set still reports empty. An empty stop list counts as
     * set.
     */
    public boolean isEmpty(){
        return ((getId() == null)&&(getDepartureTime() == null || getDepartureTime().isEmpty())&&(getDepartureStopName() == null || getDepartureStopName().isEmpty())&&(getDepartureStopId() == null)&&(getStops() == null));
    }

}

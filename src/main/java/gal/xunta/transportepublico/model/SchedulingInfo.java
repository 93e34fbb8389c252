/*
 * Describes one scheduled pass of a line at a stop. It holds the line, direction, journey, origin
 * and destination ids and names, the planned and expected arrival and departure times as strings,
 * and a distance string. Instances sort by departure time. compareTo parses the expected departure
 * time when present, otherwise the planned one, for each side, and compares the resulting
 * instants.
 */
package gal.xunta.transportepublico.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uses the raw Comparable type, so compareTo receives Object and must test the argument's class
 * itself.
 */
public class SchedulingInfo implements Comparable{

    private Integer stopId;
    private Integer lineId;
    private String lineName;
    private Integer directionId;
    private String directionName;
    private Integer journeyId;
    private Integer stopOriginId;
    private String stopOriginName;
    private String stopOriginShortName;
    private Integer stopDestinationId;
    private String stopDestinationName;
    private String stopDestinationShortName;
    /**
     * The two departure strings are read by compareTo. Expected is parsed as
     * "yyyy-MM-dd'T'HH:mm:ss" and aimed as "yyyy-MM-dd HH:mm", each after cutting at the first
     * '+'. The arrival times are only stored.
     */
    private String aimedArrivalTime;
    private String aimedDepartureTime;
    private String expectedArrivalTime;
    private String expectedDepartureTime;
    /**
     * Kept as text; nothing in this class converts it to a number.
     */
    private String distanceFromStop;

    public SchedulingInfo() {
    }

    public SchedulingInfo(Integer stopId, Integer lineId, String lineName, Integer directionId, String directionName, Integer journeyId, Integer stopOriginId, String stopOriginName, String stopOriginShortName, Integer stopDestinationId, String stopDestinationName, String stopDestinationShortName, String aimedArrivalTime, String aimedDepartureTime, String expectedArrivalTime, String expectedDepartureTime, String distanceFromStop) {
        this.stopId = stopId;
        this.lineId = lineId;
        this.lineName = lineName;
        this.directionId = directionId;
        this.directionName = directionName;
        this.journeyId = journeyId;
        this.stopOriginId = stopOriginId;
        this.stopOriginName = stopOriginName;
        this.stopOriginShortName = stopOriginShortName;
        this.stopDestinationId = stopDestinationId;
        this.stopDestinationName = stopDestinationName;
        this.stopDestinationShortName = stopDestinationShortName;
        this.aimedArrivalTime = aimedArrivalTime;
        this.aimedDepartureTime = aimedDepartureTime;
        this.expectedArrivalTime = expectedArrivalTime;
        this.expectedDepartureTime = expectedDepartureTime;
        this.distanceFromStop = distanceFromStop;
    }


    public Integer getStopId() {
        return stopId;
    }

    public void setStopId(Integer stopId) {
        this.stopId = stopId;
    }

    public Integer getLineId() {
        return lineId;
    }

    public void setLineId(Integer lineId) {
        this.lineId = lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public Integer getDirectionId() {
        return directionId;
    }

    public void setDirectionId(Integer directionId) {
        this.directionId = directionId;
    }

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public Integer getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(Integer journeyId) {
        this.journeyId = journeyId;
    }

    public Integer getStopOriginId() {
        return stopOriginId;
    }

    public void setStopOriginId(Integer stopOriginId) {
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

    public Integer getStopDestinationId() {
        return stopDestinationId;
    }

    public void setStopDestinationId(Integer stopDestinationId) {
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

    /**
     * Each side's time is turned into a Date. When both parse, the order is chronological. When
     * only this side parses, the result is -1, so it sorts first. When only the other side parses,
     * the result is 1, which puts entries without a usable time after those with one. When neither
     * parses, they are equal.
     */
    @Override
    public int compareTo(Object other) {
        // Stays null when neither departure string is set or when parsing fails; the final branch
        // then treats this side as having no time.
        Date dateDeparture = null;
        // Expected time wins over aimed time. If an expected string is present but fails to parse,
        // the aimed string is not tried and this side counts as having no time.
        if(expectedDepartureTime!=null){

            // A new SimpleDateFormat is created per call because instances of that class keep
            // mutable parse state and must not be shared between threads.
            SimpleDateFormat dateFormatCompleta = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Drops everything from the first '+', so "<date>T08:30:00+01:00" becomes
            // "<date>T08:30:00". The remaining text is parsed in the JVM default time zone.
            String onlyDepartureTime = expectedDepartureTime.split("\\+")[0];

            try {
                dateDeparture = dateFormatCompleta.parse(onlyDepartureTime);
            } catch (ParseException e) {
                // A parse error is printed and swallowed, leaving dateDeparture null rather than
                // failing the sort.
                e.printStackTrace();
            }

        }else if(aimedDepartureTime!=null){

            String onlyDepartureTime = aimedDepartureTime.split("\\+")[0];

            // The aimed format has minutes but no seconds. An aimed 08:30 and an expected 08:30:00
            // on the same day therefore compare as equal.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                dateDeparture = dateFormat.parse(onlyDepartureTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        Date dateDepartureStopOther = null;

        // A null or non-SchedulingInfo argument leaves the other date null. The result is then -1
        // when this side has a time and 0 otherwise.
        if(other!=null && (other instanceof SchedulingInfo)){
            SchedulingInfo otherStopInfo = (SchedulingInfo) other;

            // Mirrors the steps used for this side, with the same formats, the same precedence and
            // the same handling of a failed parse.
            if(otherStopInfo.getExpectedDepartureTime()!=null){

                SimpleDateFormat dateFormatCompleta = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String onlyDepartureTime = otherStopInfo.getExpectedDepartureTime().split("\\+")[0];

                try {
                    dateDepartureStopOther = dateFormatCompleta.parse(onlyDepartureTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }else if(otherStopInfo.getAimedDepartureTime()!=null){

                String onlyDepartureTime = otherStopInfo.getAimedDepartureTime().split("\\+")[0];

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    dateDepartureStopOther = dateFormat.parse(onlyDepartureTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        if(dateDeparture!=null && dateDepartureStopOther!=null) {
            // Date.compareTo orders by millisecond instant. For example, 08:30 against 09:05 on
            // the same day gives a negative result, so the earlier departure sorts first.
            return dateDeparture.compareTo(dateDepartureStopOther);
        }else if(dateDeparture!=null){
            return -1;
        }else if(dateDepartureStopOther!=null){
            return 1;
        }else{
            return 0;
        }
    }

}

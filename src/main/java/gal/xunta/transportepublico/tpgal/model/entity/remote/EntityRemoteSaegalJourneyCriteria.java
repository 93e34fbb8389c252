/*
 * Collects the filters for a journey query sent to the remote service: line, direction, journey
 * and date, each written under its snake_case key.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity used to manage a Remote Saegal Journey Criteria
 */
public class EntityRemoteSaegalJourneyCriteria implements Serializable {

    @SerializedName("line_id")
    private Integer lineId;

    @SerializedName("direction_id")
    private Integer directionId;

    @SerializedName("journey_id")
    private Integer journeyId;

    /**
     * How the date is written depends on the date format configured on the Gson instance that
     * serializes the criteria.
     */
    @SerializedName("date")
    private Date date;

    /**
     * Leaves every filter null, to be set one by one through the setters.
     */
    public EntityRemoteSaegalJourneyCriteria() {
    }

    /**
     * Constructor
     * @param lineId
     * @param directionId
     * @param journeyId
     * @param date
     */
    public EntityRemoteSaegalJourneyCriteria(Integer lineId, Integer directionId, Integer journeyId, Date date) {
        // Stores the four values as given; any of them may be null, and null fields are omitted
        // under Gson's default settings.
        this.lineId = lineId;
        this.directionId = directionId;
        this.journeyId = journeyId;
        this.date = date;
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

    public Integer getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(Integer journeyId) {
        this.journeyId = journeyId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}

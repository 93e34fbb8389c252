/*
 * Groups the timetable of one line from the remote service with its operator name, as a list of
 * per-direction timetables.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Entity Saegal Remote Journey
 */
public class EntityRemoteSaegalJourney implements Serializable {

    @SerializedName("operator_name")
    private String operatorName;

    @SerializedName("line_id")
    private Integer lineId;

    /**
     * Read from the timetable key; each entry pairs a direction with its journeys, and the list is
     * null when the key is absent.
     */
    @SerializedName("timetable")
    private List<EntityRemoteSaegalTimeTable> timeTable;


    public Integer getLineId() {
        return lineId;
    }
    public void setLineId(Integer lineId) {
        this.lineId = lineId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public List<EntityRemoteSaegalTimeTable> getTimeTable() {
        return timeTable;
    }

    public void setTimeTable(List<EntityRemoteSaegalTimeTable> timeTable) {
        this.timeTable = timeTable;
    }
}

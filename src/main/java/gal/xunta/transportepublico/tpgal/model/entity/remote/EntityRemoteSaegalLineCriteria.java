/*
 * Carries the filters for a line query to the remote service, mapping line, direction, city,
 * operator, fleet name and detail level onto snake_case keys.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity Saegal Line Criteria.
 */
public class EntityRemoteSaegalLineCriteria implements Serializable {

    @SerializedName("line_id")
    private Integer lineId;

    @SerializedName("direction_id")
    private Integer directionId;

    @SerializedName("city_id")
    private Integer cityId;

    @SerializedName("operator_id")
    private Integer operatorId;

    @SerializedName("fleet_name")
    private String fleetName;

    /**
     * A primitive, so it is false unless set and is always written, unlike the nullable filters
     * that Gson's default settings leave out when null.
     */
    @SerializedName("full_detail_level")
    private boolean fullDetailLevel;

    /**
     * Starts with every filter null and fullDetailLevel false, for callers that set the filters
     * one by one.
     */
    public EntityRemoteSaegalLineCriteria() {}

    /**
     * Constructor
     * @param cityId
     * @param operatorId
     */
    public EntityRemoteSaegalLineCriteria(Integer cityId, Integer operatorId) {
        // Filters by city and operator only; line, direction and fleet name stay null and
        // fullDetailLevel stays false until set.
        this.cityId = cityId;
        this.operatorId = operatorId;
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

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    public String getFleetName() {
        return fleetName;
    }

    public void setFleetName(String fleetName) {
        this.fleetName = fleetName;
    }

    public boolean isFullDetailLevel() {
        return fullDetailLevel;
    }

    public void setFullDetailLevel(boolean fullDetailLevel) {
        this.fullDetailLevel = fullDetailLevel;
    }
}

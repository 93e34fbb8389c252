/*
 * Holds the parts of a postal address that are sent to the remote service to look up a location.
 * Gson writes each field under the snake_case key given in its annotation, and the class offers
 * both an empty constructor with setters and a constructor that fills every field at once.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Remote Entity
 */
public class EntityRemoteGetLocationByAddressRequest implements Serializable {

    @SerializedName("province")
    private String province;
    @SerializedName("municipality")
    private String municipality;
    @SerializedName("road_type")
    private String roadType;
    @SerializedName("postal_code")
    private String postalCode;
    @SerializedName("address")
    private String address;
    /**
     * An Integer rather than an int, so the portal number can be left unset; with Gson's default
     * settings a null field is left out of the JSON instead of being sent as null.
     */
    @SerializedName("portal_number")
    private Integer portalNumber;
    /**
     * Sent under state_msg alongside the address parts; its content is not checked in this class.
     */
    @SerializedName("state_msg")
    private String stateMsg;

    /**
     * Constructor
     */
    public EntityRemoteGetLocationByAddressRequest() {
    }

    /**
     * Constructor
     * @param province
     * @param municipality
     * @param roadType
     * @param postalCode
     * @param address
     * @param portalNumber
     * @param stateMsg
     */
    public EntityRemoteGetLocationByAddressRequest(String province,
                                                   String municipality,
                                                   String roadType,
                                                   String postalCode,
                                                   String address,
                                                   Integer portalNumber,
                                                   String stateMsg) {
        // Copies each argument as given, with no checks, so null or empty values reach the request
        // unchanged.
        this.province = province;
        this.municipality = municipality;
        this.roadType = roadType;
        this.postalCode = postalCode;
        this.address = address;
        this.portalNumber = portalNumber;
        this.stateMsg = stateMsg;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getRoadType() {
        return roadType;
    }

    public void setRoadType(String roadType) {
        this.roadType = roadType;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPortalNumber() {
        return portalNumber;
    }

    /**
     * Accepts null, which clears the portal number so it is omitted under Gson's default null
     * handling.
     */
    public void setPortalNumber(Integer portalNumber) {
        this.portalNumber = portalNumber;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public void setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
    }
}

/*
 * Holds one postal address as separate parts plus a status message. It can render the address as
 * text in a long or short form and can report whether every address part is unset.
 */
package gal.xunta.transportepublico.model;

public class Address {
    private String province;
    private String municipality;
    private String roadType;
    private String address;
    private String postalCode;
    private Integer portalNumber;
    /**
     * Stored and returned only; neither text form nor isEmpty reads it.
     */
    private String stateMsg;

    public Address() {
    }

    public Address(String province, String municipality, String roadType, String address, String postalCode, Integer portalNumber, String stateMsg) {
        this.province = province;
        this.municipality = municipality;
        this.roadType = roadType;
        this.address = address;
        this.postalCode = postalCode;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Integer getPortalNumber() {
        return portalNumber;
    }

    public void setPortalNumber(Integer portalNumber) {
        this.portalNumber = portalNumber;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public void setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
    }

    @Override
    public String toString() {
        // Appends road type, address, portal number, municipality and postal code in that order,
        // each followed by a space, skipping any that are null. Province and stateMsg never
        // appear, the result keeps a trailing space, and all-null parts give an empty string.
        // Example: road type "Street", address "Main", portal number 5 and the rest null give
        // "Street Main 5 ".
        StringBuilder ret = new StringBuilder();
        if (roadType != null) {
            ret.append(roadType).append(" ");
        }
        if (address != null) {
            ret.append(address).append(" ");
        }
        if (portalNumber != null) {
            ret.append(portalNumber).append(" ");
        }
        if (municipality != null) {
            ret.append(municipality).append(" ");
        }
        if (postalCode != null) {
            ret.append(postalCode).append(" ");
        }
        return ret.toString();
    }

    /**
     * Same rule as toString, limited to road type, address and portal number. The same example
     * gives "Street Main 5 ", even when municipality and postal code are set.
     */
    public String toStringShort() {
        StringBuilder ret = new StringBuilder();
        if (roadType != null) {
            ret.append(roadType).append(" ");
        }
        if (address != null) {
            ret.append(address).append(" ");
        }
        if (portalNumber != null) {
            ret.append(portalNumber).append(" ");
        }
        return ret.toString();
    }

    /**
     * True only when all six address parts are null; stateMsg is ignored. An empty string counts
     * as set, so an address holding "" in any part is not empty.
     */
    public boolean isEmpty(){
        return ((getProvince() == null)&&(getMunicipality() == null)&&(getRoadType() == null)&&(getAddress() == null)&&(getPostalCode() == null)&&(getPortalNumber() == null));
    }

}

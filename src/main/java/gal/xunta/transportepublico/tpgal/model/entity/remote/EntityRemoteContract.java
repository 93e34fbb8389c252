/*
 * Carries a contract record from the remote service, with Gson mapping the JSON keys onto fields,
 * including xg_code onto xgcode and a nested operator object.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Remote Entity used to manage contract details.
 */
public class EntityRemoteContract implements Serializable {

    @SerializedName("code")
    private String code;

    @SerializedName("xg_code")
    private String xgcode;

    @SerializedName("name")
    private String name;

    /**
     * A primitive, so a response without consolidated leaves it false rather than null.
     */
    @SerializedName("consolidated")
    private boolean consolidated;

    /**
     * Null when the response has no operator; because the class is Serializable, Java
     * serialization of a contract also needs EntityRemoteOperatorDetail to be serializable.
     */
    @SerializedName("operator")
    private EntityRemoteOperatorDetail operator;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getXgcode() {
        return xgcode;
    }

    public void setXgcode(String xgcode) {
        this.xgcode = xgcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isConsolidated() {
        return consolidated;
    }

    public void setConsolidated(boolean consolidated) {
        this.consolidated = consolidated;
    }

    public EntityRemoteOperatorDetail getOperator() {
        return operator;
    }

    public void setOperator(EntityRemoteOperatorDetail operator) {
        this.operator = operator;
    }
}

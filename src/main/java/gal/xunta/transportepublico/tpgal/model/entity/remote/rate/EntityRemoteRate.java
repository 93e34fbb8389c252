/*
 * Holds two fare amounts read by Gson: the effective key fills cashRate and credit_card fills
 * transportCardRate, so the Java names differ from the wire names.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.rate;

import com.google.gson.annotations.SerializedName;

public class EntityRemoteRate {

    @SerializedName("effective")
    private Float cashRate;
    @SerializedName("credit_card")
    private Float transportCardRate;

    /**
     * Lets code create an empty rate and fill it later through the setters.
     */
    public EntityRemoteRate() {
    }

    public EntityRemoteRate(Float cashRate, Float transportCardRate) {
        this.cashRate = cashRate;
        this.transportCardRate = transportCardRate;
    }

    public Float getCashRate() {
        return cashRate;
    }

    public void setCashRate(Float cashRate) {
        this.cashRate = cashRate;
    }

    public Float getTransportCardRate() {
        return transportCardRate;
    }

    public void setTransportCardRate(Float transportCardRate) {
        this.transportCardRate = transportCardRate;
    }
}

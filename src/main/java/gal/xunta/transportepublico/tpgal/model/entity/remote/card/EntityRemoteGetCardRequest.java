/*
 * Request body that names a card by its number and says how many months of data to ask for; Gson
 * writes cardNumber under the JSON key number.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteGetCardRequest implements Serializable {

    @SerializedName("number")
    private String cardNumber;
    @SerializedName("months")
    private Integer months;

    /**
     * Leaves both fields null until the setters run; with Gson's default settings, null fields are
     * left out of the written JSON.
     */
    public EntityRemoteGetCardRequest() {
    }

    public EntityRemoteGetCardRequest(String cardNumber, Integer months) {
        this.cardNumber = cardNumber;
        this.months = months;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Integer getMonths() {
        return months;
    }

    public void setMonths(Integer months) {
        this.months = months;
    }
}

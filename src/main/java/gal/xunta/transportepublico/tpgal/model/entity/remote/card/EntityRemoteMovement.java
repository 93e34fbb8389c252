/*
 * A card movement that Gson reads from the server and that the constructor can also build on the
 * client. Every field is boxed, so a missing key gives null. The getters return the raw values,
 * typeMovement as a code and value as a Float, and unboxing one that is null, such as taking a
 * long from getDate(), throws NullPointerException.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One card movement. The date is in epoch milliseconds.
 */
public class EntityRemoteMovement implements Serializable {

    @SerializedName("type_movement")
    private Integer typeMovement;
    @SerializedName("card_number")
    private String cardNumber;
    @SerializedName("card_alias")
    private String cardAlias;
    @SerializedName("date")
    private Long date;
    @SerializedName("value")
    private Float value;
    @SerializedName("travels")
    private Integer travels;

    public EntityRemoteMovement(Integer typeMovement, String cardNumber, String cardAlias, Long date, Float value, Integer travels) {
        this.typeMovement = typeMovement;
        this.cardNumber = cardNumber;
        this.cardAlias = cardAlias;
        this.date = date;
        this.value = value;
        this.travels = travels;
    }

    public Integer getTypeMovement() {
        return typeMovement;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public Long getDate() {
        return date;
    }

    public Float getValue() {
        return value;
    }

    public Integer getTravels() {
        return travels;
    }
}

/*
 * Sends number, alias and type for a new card. The Java names cardName and cardType map to the
 * keys alias and type, and with no getters the body is only serialized.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body that adds a card to the user's account.
 */
public class EntityRemoteRegisterCardRequest implements Serializable {

    @SerializedName("number")
    private String cardNumber;
    @SerializedName("alias")
    private String cardName;
    @SerializedName("type")
    private Integer cardType;

    public EntityRemoteRegisterCardRequest(String cardNumber, String cardName, Integer cardType) {
        this.cardNumber = cardNumber;
        this.cardName = cardName;
        this.cardType = cardType;
    }
}

package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body that removes a card from the user's account.
 */
public class EntityRemoteUnregisterCardRequest implements Serializable {

    @SerializedName("number")
    private String cardNumber;

    public EntityRemoteUnregisterCardRequest(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}

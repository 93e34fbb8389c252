/*
 * Renames a card: number picks the card and alias carries the new name, mapped from the Java
 * fields cardNumber and cardName.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body that renames a card.
 */
public class EntityRemoteUpdateCardRequest implements Serializable {

    @SerializedName("number")
    private String cardNumber;
    @SerializedName("alias")
    private String cardName;

    public EntityRemoteUpdateCardRequest(String cardNumber, String cardName) {
        this.cardNumber = cardNumber;
        this.cardName = cardName;
    }
}

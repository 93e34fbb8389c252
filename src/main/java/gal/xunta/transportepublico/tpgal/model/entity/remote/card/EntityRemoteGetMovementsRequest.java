/*
 * Asks for one page of card movements. page, next and limit go out as given, with no checks, and
 * the object has no getters, so it is only serialized.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of a page of movements; a null number means all cards.
 */
public class EntityRemoteGetMovementsRequest implements Serializable {

    /**
     * The Java name is cardNumber, but the key is number.
     */
    @SerializedName("number")
    private String cardNumber;
    @SerializedName("page")
    private Integer page;
    @SerializedName("next")
    private Integer next;
    @SerializedName("limit")
    private Integer limit;

    public EntityRemoteGetMovementsRequest(String cardNumber, Integer page, Integer next, Integer limit) {
        this.cardNumber = cardNumber;
        this.page = page;
        this.next = next;
        this.limit = limit;
    }
}

/*
 * A suggestion body built in one constructor call, with no checks on any field.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of a suggestion: card number, company, bus stop, message and an optional base64 JPEG.
 */
public class EntityRemoteSendSuggestionRequest implements Serializable {

    @SerializedName("number")
    private String number;
    @SerializedName("company")
    private String company;
    @SerializedName("bus_stop")
    private String busStop;
    @SerializedName("message")
    private String message;
    /**
     * image can be null when no picture goes with the suggestion; a Gson without serializeNulls
     * then leaves the key out.
     */
    @SerializedName("image")
    private String image;

    public EntityRemoteSendSuggestionRequest(String number, String company, String busStop, String message, String image) {
        this.number = number;
        this.company = company;
        this.busStop = busStop;
        this.message = message;
        this.image = image;
    }
}

/*
 * Body of a booking cancellation, set once through the constructor and written by Gson under
 * booking_id, document and document_type.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteBookingCancelRequest implements Serializable {

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("document")
    private String document;

    @SerializedName("document_type")
    private Integer documentType;

    /**
     * Takes the document before the booking id; both are Strings, so swapping them still compiles.
     */
    public EntityRemoteBookingCancelRequest(String document, String bookingId, Integer documentType) {
        this.document = document;
        this.bookingId = bookingId;
        this.documentType = documentType;
    }

    public String getDocument() {
        return document;
    }

    public String getBookingId() {
        return bookingId;
    }

    public Integer getDocumentType() {
        return documentType;
    }
}

/*
 * Request body for a satisfaction survey tied to a booking, holding five scores and a date, all
 * fixed by the constructor because the class has only getters. Gson writes each field under its
 * @SerializedName key. The scores and date are primitives, so they are always written, as 0 when a
 * caller passes 0, and are never omitted the way a null would be.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.survey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteSendSatisfactionSurveyRequest implements Serializable {

    @SerializedName("booking_id")
    private String bookingId;
    @SerializedName("general_score")
    private int generalScore;
    /**
     * The JSON key is spelled puntuality_score while the field is punctualityScore; only the key
     * is sent, so renaming the field leaves the wire format unchanged.
     */
    @SerializedName("puntuality_score")
    private int punctualityScore;
    @SerializedName("accessibility_score")
    private int accessibilityScore;
    @SerializedName("vehicle_status_score")
    private int vehicleStatusScore;
    @SerializedName("comfort_score")
    private int comfortScore;
    @SerializedName("poll_date")
    private long date;

    public EntityRemoteSendSatisfactionSurveyRequest(String bookingId, int generalScore, int punctualityScore,
                                                     int accessibilityScore, int vehicleStatusScore, int comfortScore, long date) {
        this.bookingId = bookingId;
        this.generalScore = generalScore;
        this.punctualityScore = punctualityScore;
        this.accessibilityScore = accessibilityScore;
        this.vehicleStatusScore = vehicleStatusScore;
        this.comfortScore = comfortScore;
        this.date = date;
    }

    public String getBookingId() {
        return bookingId;
    }

    public int getGeneralScore() {
        return generalScore;
    }

    public int getPunctualityScore() {
        return punctualityScore;
    }

    public int getAccessibilityScore() {
        return accessibilityScore;
    }

    public int getVehicleStatusScore() {
        return vehicleStatusScore;
    }

    public int getComfortScore() {
        return comfortScore;
    }

    public long getDate() {
        return date;
    }
}

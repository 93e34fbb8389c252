/*
 * Extra data attached to a server error, holding the next_weekday value.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity to store error data.
 */
public class EntityRemoteServerErrorData implements Serializable {

    /**
     * Kept as the string the service sends, with no parsing into a date or day.
     */
    @SerializedName("next_weekday")
    private String nextWeekday;

    public String getNextWeekday() {
        return nextWeekday;
    }

    public void setNextWeekday(String nextWeekday) {
        this.nextWeekday = nextWeekday;
    }
}

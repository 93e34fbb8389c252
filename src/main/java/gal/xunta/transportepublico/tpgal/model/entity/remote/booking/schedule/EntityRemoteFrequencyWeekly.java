/*
 * Holds a weekly rule for a scheduling request, written by Gson as an each number and a list of
 * day numbers, both set only in the constructor.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntityRemoteFrequencyWeekly {

    @SerializedName("each")
    private Integer each;

    @SerializedName("days")
    private List<Integer> days;

    public EntityRemoteFrequencyWeekly(Integer each, List<Integer> days) {
        this.each = each;
        this.days = days;
    }

    public Integer getEach() {
        return each;
    }

    public List<Integer> getDays() {
        return days;
    }
}

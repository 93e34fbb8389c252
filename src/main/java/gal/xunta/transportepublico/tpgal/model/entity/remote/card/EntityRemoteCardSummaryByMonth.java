/*
 * Holds one month's cashed and expired amounts, which Gson reads from each element of a
 * summary_datas array on a card or summary response.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteCardSummaryByMonth implements Serializable {

    /**
     * The month is kept exactly as the server sends it; no numbering conversion happens here.
     */
    @SerializedName("month")
    private Integer month;
    @SerializedName("cashed")
    private Float cashed;
    @SerializedName("expired")
    private Float expired;

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Float getCashed() {
        return cashed;
    }

    public void setCashed(Float cashed) {
        this.cashed = cashed;
    }

    public Float getExpired() {
        return expired;
    }

    public void setExpired(Float expired) {
        this.expired = expired;
    }
}

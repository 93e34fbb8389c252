/*
 * Holds a response that covers several cards at once: a list of EntityRemoteCard plus overall
 * totals and a per-month breakdown. Its total_pending, summary_datas, total_cashed and
 * total_expired keys match those on EntityRemoteCard, so the same month type,
 * EntityRemoteCardSummaryByMonth, serves both. Gson fills every field by its @SerializedName key
 * and leaves any missing key as null.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;
import java.util.List;

public class EntityRemoteSummary implements Serializable {

    @SerializedName("token")
    private EntityRemoteBearerToken token;
    /**
     * Each element is parsed with EntityRemoteCard's own key mapping, so card-level fields inside
     * this array follow that class.
     */
    @SerializedName("cards")
    private List<EntityRemoteCard> cards;
    /**
     * The Float totals are boxed, so an absent key gives null, and unboxing it without a check
     * throws NullPointerException.
     */
    @SerializedName("total_pending")
    private Float totalPending;
    @SerializedName("summary_datas")
    private List<EntityRemoteCardSummaryByMonth> summaryDatas;
    @SerializedName("total_cashed")
    private Float totalCashed;
    @SerializedName("total_expired")
    private Float totalExpired;

    public EntityRemoteBearerToken getToken() {
        return token;
    }

    public void setToken(EntityRemoteBearerToken token) {
        this.token = token;
    }

    public List<EntityRemoteCard> getCards() {
        return cards;
    }

    public void setCards(List<EntityRemoteCard> cards) {
        this.cards = cards;
    }

    public Float getTotalPending() {
        return totalPending;
    }

    public void setTotalPending(Float totalPending) {
        this.totalPending = totalPending;
    }

    public List<EntityRemoteCardSummaryByMonth> getSummaryDatas() {
        return summaryDatas;
    }

    public void setSummaryDatas(List<EntityRemoteCardSummaryByMonth> summaryDatas) {
        this.summaryDatas = summaryDatas;
    }

    public Float getTotalCashed() {
        return totalCashed;
    }

    public void setTotalCashed(Float totalCashed) {
        this.totalCashed = totalCashed;
    }

    public Float getTotalExpired() {
        return totalExpired;
    }

    public void setTotalExpired(Float totalExpired) {
        this.totalExpired = totalExpired;
    }
}

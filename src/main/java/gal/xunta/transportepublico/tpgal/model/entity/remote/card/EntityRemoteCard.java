/*
 * Holds one transport card as exchanged in JSON through Gson, which maps each field by its
 * @SerializedName key rather than by its Java name. Besides the card's own data, it carries a
 * token object and the totals and per-month list that also appear on EntityRemoteSummary under the
 * same keys, so one JSON shape fills either class. Boxed Integer and Float fields stay null when a
 * key is missing, which lets callers tell an absent value from zero.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;
import java.util.List;

public class EntityRemoteCard implements Serializable {

    /**
     * Token object carried alongside the card data; Gson builds it from the nested JSON under the
     * token key.
     */
    @SerializedName("token")
    private EntityRemoteBearerToken token;
    @SerializedName("type")
    private Integer type;
    @SerializedName("number")
    private String number;
    @SerializedName("alias")
    private String alias;
    @SerializedName("travels")
    private Integer travels;
    @SerializedName("pending")
    private Float pending;
    // From summary
    @SerializedName("total_pending")
    private Float totalPending;
    /**
     * One entry per month, each with cashed and expired amounts; it is null, not empty, when the
     * response has no summary_datas key.
     */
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getTravels() {
        return travels;
    }

    public void setTravels(Integer travels) {
        this.travels = travels;
    }

    public Float getPending() {
        return pending;
    }

    public void setPending(Float pending) {
        this.pending = pending;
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

/*
 * Carries a card's number, alias and numeric type, three monetary totals and a list of monthly
 * summaries. It extends ModelObject, which adds no members. Every field starts null under the
 * no-argument constructor.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class Card extends ModelObject {
    /**
     * The totals are boxed Float, so each can be null when no value was supplied, and callers must
     * check before unboxing.
     */
    private Float totalCashed;
    private Float totalExpired;
    private Float totalPending;
    private Integer type;
    private String number;
    private String alias;
    /**
     * The list reference is stored and returned exactly as given, so changes made through any
     * holder of it are seen here.
     */
    private List<SummaryMonth> summaryDatas;

    public Card() {
    }

    public Card(Float totalCashed, Float totalExpired, Float totalPending, Integer type, String number, String alias, List<SummaryMonth> summaryDatas) {
        this.totalCashed = totalCashed;
        this.totalExpired = totalExpired;
        this.totalPending = totalPending;
        this.type = type;
        this.number = number;
        this.alias = alias;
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

    public Float getTotalPending() {
        return totalPending;
    }

    public void setTotalPending(Float totalPending) {
        this.totalPending = totalPending;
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

    public List<SummaryMonth> getSummaryDatas() {
        return summaryDatas;
    }

    public void setSummaryDatas(List<SummaryMonth> summaryDatas) {
        this.summaryDatas = summaryDatas;
    }
}

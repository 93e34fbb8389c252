/*
 * Holds one month of a card summary: the month number plus the cashed and expired amounts. All
 * three are nullable wrappers. CardService builds one for each remote monthly entry when it maps a
 * summary or a single card.
 */
package gal.xunta.transportepublico.model;

public class SummaryMonth extends ModelObject {

    private Integer month;                                      // (optional): Mes.
    private Float cashed;                                       // (optional): Valor total validacións pagadas.
    private Float expired;                                      // (optional): Valor total de tarxetas caducadas.

    public SummaryMonth() {
    }

    /**
     * Stores the three values exactly as given, nulls included; the month is not range-checked.
     */
    public SummaryMonth(Integer month, Float cashed, Float expired) {
        super();
        this.month = month;
        this.cashed = cashed;
        this.expired = expired;
    }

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

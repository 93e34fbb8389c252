package gal.xunta.transportepublico.model;

import java.util.List;

/**
 * Card totals for the whole account, the monthly breakdown and the user's cards. CardService
 * builds this from the summary response and saves the cards list to preferences as JSON.
 */
public class Summary extends ModelObject {

    private Float totalCashed;                                  // (optional): Valor total de validacións efectuadas.
    private Float totalExpired;                                 // (optional): Valor de validacións de tarxetas caducadas pendentes de validación.
    private Float totalPending;                                 // (optional): Valor de validacións de tarxetas principais pendentes de validación.
    private List<SummaryMonth> summaryDatas;                    // (optional): Array cos resúmenes por mes.
    private List<CardMini> cards;                               // (optional): Lista de tarxetas do usuario.

    public Summary() {
    }

    /**
     * Lists are stored by reference, so later changes by the caller show through.
     */
    public Summary(Float totalCashed, Float totalExpired, Float totalPending, List<SummaryMonth> summaryDatas, List<CardMini> cards) {
        super();
        this.totalCashed = totalCashed;
        this.totalExpired = totalExpired;
        this.totalPending = totalPending;
        this.summaryDatas = summaryDatas;
        this.cards = cards;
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

    /**
     * Accessor names differ from the fields: totalPending is read through getTotalpending, and
     * summaryDatas through getSummary.
     */
    public Float getTotalpending() {
        return totalPending;
    }

    public void setTotalpending(Float totalPending) {
        this.totalPending = totalPending;
    }

    public List<SummaryMonth> getSummary() {
        return summaryDatas;
    }

    public void setSummary(List<SummaryMonth> summaryDatas) {
        this.summaryDatas = summaryDatas;
    }

    public List<CardMini> getCards() {
        return cards;
    }

    public void setCards(List<CardMini> cards) {
        this.cards = cards;
    }
}

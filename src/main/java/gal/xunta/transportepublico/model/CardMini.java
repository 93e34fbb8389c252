package gal.xunta.transportepublico.model;

/**
 * A card of the summary list. It extends Card so that the list saved under "USER-CARDS" reads
 * back as List&lt;Card&gt; with the same field names.
 */
public class CardMini extends Card {
    private Integer travels;
    private Float pending;

    public CardMini(Integer type, String number, String alias, Integer travels, Float pending) {
        super(null, null, null, type, number, alias, null);
        this.travels = travels;
        this.pending = pending;
    }

    public Integer getTravels() {
        return travels;
    }

    public Float getPending() {
        return pending;
    }
}

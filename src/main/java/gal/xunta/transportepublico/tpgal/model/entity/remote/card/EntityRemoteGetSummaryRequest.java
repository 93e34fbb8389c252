/*
 * Sends only how many months the summary covers, as given with no range check; the object is only
 * serialized.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the account summary.
 */
public class EntityRemoteGetSummaryRequest implements Serializable {

    @SerializedName("months")
    private Integer months;

    public EntityRemoteGetSummaryRequest(Integer months) {
        this.months = months;
    }
}

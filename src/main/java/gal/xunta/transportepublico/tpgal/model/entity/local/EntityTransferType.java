/*
 * The two transfer options for a trip search, each with the string resource for its label.
 * EntityServiceFilter holds one of them.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

import gal.xunta.transportepublico.R;

import java.io.Serializable;

public enum EntityTransferType implements Serializable
{
    directTrip(R.string.tpgal_transfer_type_direct_trip),
    withTransfer(R.string.tpgal_transfer_type_with_transfer);

    private int textResourceId;

    EntityTransferType(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public int getTextResourceId() {
        return textResourceId;
    }
}

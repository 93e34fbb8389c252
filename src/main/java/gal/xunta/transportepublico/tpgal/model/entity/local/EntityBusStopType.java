/*
 * Kinds of entries, each with the drawable resource used as its icon. The lower-case constant
 * names are what name() and valueOf match exactly.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

import gal.xunta.transportepublico.R;

public enum EntityBusStopType
{
    no_results(R.drawable.tpgal_no_results),
    municipality(R.drawable.tpgal_building),
    busstop(R.drawable.tpgal_bus);

    private int drawableResourceId;

    EntityBusStopType(int drawableResourceId) {
        this.drawableResourceId = drawableResourceId;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }
}

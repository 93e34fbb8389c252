/*
 * Fixed groups for bus stop listings. Each has an id, a string resource for its heading and a sort
 * order. Ids and orders currently match, so sorting by either gives the same sequence.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

import gal.xunta.transportepublico.R;

import java.io.Serializable;

public enum EntityBusStopGroup implements Serializable
{
    MUNICIPALITY(1, R.string.tpgal_bus_stop_group_municipality, 1),
    FEATURED_BUS_STOPS(2, R.string.tpgal_bus_stop_group_featured_bus_stops, 2),
    MUNICIPALITY_BUS_STOPS(3, R.string.tpgal_bus_stop_group_municipality_bus_stops, 3),
    OTHER_BUS_STOPS(4, R.string.tpgal_bus_stop_group_other_bus_stops, 4);

    private int id;
    private int textResourceId;
    /**
     * Sorting by this value, rather than by ordinal(), keeps the display sequence independent of
     * declaration order.
     */
    private int order;

    EntityBusStopGroup(int id, int textResourceId, int order) {
        this.id = id;
        this.textResourceId = textResourceId;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public int getTextResourceId() {
        return textResourceId;
    }

    public int getOrder() {
        return order;
    }
}

/*
 * Serializable holder for the options of a service search: the transfer type, three ordering
 * flags, and optional stop-name and time-range filters. The one-argument constructor leaves every
 * flag false and every filter null. The defaulting getters let callers supply their own time
 * bounds when none was set.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

import java.io.Serializable;

public class EntityServiceFilter implements Serializable
{
    private EntityTransferType transferType;
    private boolean orderByDepartureTime;
    private boolean orderByOriginStop;
    private boolean orderByDestinationStop;
    private String filterByStopName;
    private String filterByFromTime;
    private String filterByToTime;

    /**
     * Only the transfer type is set here, so all three order flags are false and all three filter
     * strings are null.
     */
    public EntityServiceFilter(EntityTransferType transferType) {
        this.transferType = transferType;
    }

    public EntityServiceFilter(EntityTransferType transferType, boolean orderByDepartureTime, boolean orderByOriginStop, boolean orderByDestinationStop, String filterByStopName, String filterByFromTime, String filterByToTime) {
        this.transferType = transferType;
        this.orderByDepartureTime = orderByDepartureTime;
        this.orderByOriginStop = orderByOriginStop;
        this.orderByDestinationStop = orderByDestinationStop;
        this.filterByStopName = filterByStopName;
        this.filterByFromTime = filterByFromTime;
        this.filterByToTime = filterByToTime;
    }

    public EntityTransferType getTransferType() {
        return transferType;
    }

    public boolean isOrderByDepartureTime() {
        return orderByDepartureTime;
    }

    public boolean isOrderByOriginStop() {
        return orderByOriginStop;
    }

    public boolean isOrderByDestinationStop() {
        return orderByDestinationStop;
    }

    public String getFilterByStopName() {
        return filterByStopName;
    }

    public String getFilterByFromTime() {
        return filterByFromTime;
    }

    public String getFilterByToTime() {
        return filterByToTime;
    }

    /**
     * Falls back only on null, so an empty string stored as the from time is returned as it is,
     * not replaced by the default.
     */
    public String getFilterByFromTime(String defaultFilterFromTime) {
        return (filterByFromTime != null) ? filterByFromTime : defaultFilterFromTime;
    }

    /**
     * Same null-only fallback: with filterByToTime null, getFilterByToTime("23:59") returns
     * "23:59".
     */
    public String getFilterByToTime(String defaultFilterToTime) {
        return (filterByToTime != null) ? filterByToTime : defaultFilterToTime;
    }
}

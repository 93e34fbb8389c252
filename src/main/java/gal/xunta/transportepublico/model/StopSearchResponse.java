/*
 * Pairs a stop with an optional distance from the search location, and decides whether that pair
 * has enough data to be used.
 */
package gal.xunta.transportepublico.model;

public class StopSearchResponse extends EntityBase {

    private Stop stop;

    private Integer distance;                                   // (optional): Distancia dende a ubicación de búsqueda á parada.

    public StopSearchResponse() {
    }

    public StopSearchResponse(Stop stop, Integer distance) {
        super();
        this.stop = stop;
        this.distance = distance;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "StopSearchResponse{" +
                "stop=" + stop +
                ", distance=" + distance +
                '}';
    }

    /**
     * Returns true when any required piece is missing: a null or negative distance, a null stop, a
     * null or empty address or name, or a location without both coordinates. The checks
     * short-circuit in this order, so a null stop or location is never dereferenced. A distance of
     * 0 counts as valid.
     */
    public boolean isEmpty() {
        return getDistance() == null ||
                getDistance() < 0 ||
                getStop() == null ||
                getStop().getAddress() == null ||
                getStop().getAddress().isEmpty() ||
                getStop().getName() == null ||
                getStop().getName().isEmpty() ||
                getStop().getLocation() == null ||
                getStop().getLocation().getLongitude() == null ||
                getStop().getLocation().getLatitude() == null;
    }
}

/*
 * A mutable point: coordinates come from the constructor or the setters.
 */
package gal.xunta.transportepublico.model;

/**
 * A point; either coordinate may be null.
 */
public class Location {
    private Float latitude;
    private Float longitude;

    /**
     * Leaves both coordinates null until the setters fill them.
     */
    public Location() {
    }

    public Location(Float latitude, Float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }
}

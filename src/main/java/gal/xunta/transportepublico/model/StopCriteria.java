/*
 * Holds the stop search parameters: name text, city id, a location with a radius, or none of
 * these. getType reduces them to a search kind: 1 for a city search, 2 for a location search and 3
 * otherwise.
 */
package gal.xunta.transportepublico.model;

public class StopCriteria extends EntityBase {
    private String name;
    private Integer cityId;
    private Location location;
    /**
     * An Integer radius that may be null; nothing here checks it against the location.
     */
    private Integer locationRadius;

    public StopCriteria() {

    }

    public StopCriteria(String name, Integer cityId, Location location, Integer locationRadius) {
        this.name = name;
        this.cityId = cityId;
        this.location = location;
        this.locationRadius = locationRadius;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Integer getLocationRadius() {
        return locationRadius;
    }

    public void setLocationRadius(Integer locationRadius) {
        this.locationRadius = locationRadius;
    }

    /**
     * The city id takes priority. A city id gives 1 even when a location is also set, a location
     * alone gives 2, and neither gives 3. The name and radius never affect the result. Example:
     * cityId null and a location set give 2.
     */
    public int getType() {
        return cityId != null ? 1 : (location != null ? 2 : 3);
    }

    @Override
    public String toString() {
        return "StopCriteria{" +
                "name='" + name + '\'' +
                ", cityId=" + cityId +
                ", location=" + location +
                ", locationRadius=" + locationRadius +
                '}';
    }
}

/*
 * Models a bus stop with an id, name, address, location, departure time and optional distance,
 * plus a display type, a partner id and a link to a related Stop. Its natural order puts stops
 * with a known distance first, nearest first, and breaks ties by name. ComparatorRealId instead
 * orders stops by the text of the id after its first three digits.
 */
package gal.xunta.transportepublico.model;

import gal.xunta.transportepublico.activities.holder.HolderDetailLineType;

import java.util.Comparator;

public class Stop extends EntityBase implements Comparable {
    private Integer id;
    private String name;
    private Address address;
    private Location location;
    private String departureTime;
    /**
     * Null when no distance has been set. compareTo relies on null to push the stop after every
     * stop that has a distance.
     */
    private Double distance;
    private HolderDetailLineType stype;
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private Integer coupleId;

    public Stop() {
    }

    public Stop(Integer id, String name, Address address, Location location, String departureTime) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.location = location;
        this.departureTime = departureTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Drops the first three characters of the decimal id, so id 1001234 gives "1234". The id must
     * be non-null and have at least three digits; exactly three digits give "".
     */
    public String getRealId() {
        return id.toString().substring(3);
    }

    public Stop getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(Stop relationShip) {
        this.relationShip = relationShip;
    }

    /**
     * Holds a reference to another Stop, stored as given. Nothing here keeps the link two-way.
     */
    private Stop relationShip;

    public HolderDetailLineType getStype() {
        return stype;
    }

    public void setStype(HolderDetailLineType stype) {
        this.stype = stype;
    }

    public void setCoupleId(Integer coupleId){
        this.coupleId = coupleId;
    }

    public Integer getCoupleId(){
        return this.coupleId;
    }

    @Override
    public String toString() {
        return "Stop{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", location=" + location +
                ", departureTime='" + departureTime + '\'' +
                '}';
    }

    /**
     * A null or non-Stop argument gives -1. When both distances are null, stops order by name.
     * When only this stop lacks a distance, the result is 1, and -1 when only the other lacks one.
     * Equal distances fall back to name.
     * Names must be non-null whenever they are reached.
     */
    @Override
    public int compareTo(Object who) {
        if (who == null || (! (who instanceof Stop)))
            return -1;

        Stop other = (Stop) who;

        // With no distances on either side, ordering is purely alphabetical by name, using
        // String's case-sensitive compareTo.
        if (getDistance() == null && other.getDistance() == null)
            return getName().compareTo(other.getName());

        if (getDistance() == null)
            return 1;

        if (other.getDistance() == null)
            return -1;

        // Double.compareTo orders numerically. For example, 80.0 against 120.5 gives a negative
        // result, so the nearer stop sorts first; equal distances fall to the name comparison
        // below.
        int ret = getDistance().compareTo(other.getDistance());
        if (ret == 0)
            ret = getName().compareTo(other.getName());

        return ret;
    }


    /**
     * Sorts stops by getRealId text, with null stops placed after non-null ones.
     */
    public static class ComparatorRealId implements Comparator<Stop> {

        @Override
        public boolean equals(Object other) {
            return true;
        }

        @Override
        public int compare(Stop stop1, Stop stop2) {

            // Both null compare equal. A single null stop sorts last: 1 when the first argument is
            // null, -1 when the second is.
            if(stop1 == null && stop2 ==null){
                return 0;
            }else if (stop1 == null){
                return 1;
            }else if (stop2 == null){
                return -1;
            }else if(stop1.getRealId() == null && stop2.getRealId() ==null){
                return 0;
            }else if (stop1 == null){
                return 1;
            }else if (stop2 == null){
                return -1;
            }else {
                // Compares the strings character by character, not numerically. For example, real
                // ids "1234" and "987" give a negative result because '1' precedes '9', so "1234"
                // comes first even though it is the larger number.
                return stop1.getRealId().compareTo(stop2.getRealId());
            }

        }
    }

}

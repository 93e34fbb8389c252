/*
 * Holds one bus stop as exchanged with the remote service, with Gson mapping group_type onto
 * groupType. The type is kept as the name of an EntityBusStopType constant, written from the enum
 * by the constructors and read back by getBusStopType, while getGroup turns the numeric group type
 * into an EntityBusStopGroup.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopGroup;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopType;

import java.io.Serializable;

/**
 * Entity Remote Bus Stop
 */
public class EntityRemoteBusStop implements Serializable {
    /**
     * Each constructor sets id, text and type; the four-argument one and setGroupType also assign
     * groupType.
     */
    private int id;

    private String text;

    private String type;

    @SerializedName("group_type")
    private Integer groupType;

    public EntityRemoteBusStop() {
    }

    public EntityRemoteBusStop(int id, String text, EntityBusStopType busStopType, Integer groupType) {
        this.id = id;
        this.text = text;
        this.type = busStopType.name();
        this.groupType = groupType;
    }

    /**
     * Builds a stop from a service bus stop entry; type is fixed to busstop and groupType stays
     * null, so getGroup returns OTHER_BUS_STOPS.
     */
    public EntityRemoteBusStop(EntityRemoteService.BusStop busStop) {
        id = busStop.getId();
        text = busStop.getBusstop();
        this.type = EntityBusStopType.busstop.name();
    }

    public int getId() {
        return id;
    }

    /**
     * Sets the id
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * valueOf needs type to match a constant name exactly, including case; an unknown string
     * throws IllegalArgumentException and null throws NullPointerException.
     */
    public EntityBusStopType getBusStopType() {
        return EntityBusStopType.valueOf(this.type);
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    /**
     * Scans the groups in declaration order and returns the first whose id equals groupType; a
     * null or unmatched value falls back to OTHER_BUS_STOPS.
     */
    public EntityBusStopGroup getGroup() {
        if (groupType != null) {
            for (EntityBusStopGroup group : EntityBusStopGroup.values()) {
                if (group.getId() == groupType) {
                    return group;
                }
            }
        }
        return EntityBusStopGroup.OTHER_BUS_STOPS;
    }
}

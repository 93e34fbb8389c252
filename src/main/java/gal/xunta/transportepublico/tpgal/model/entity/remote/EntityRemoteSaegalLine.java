/*
 * A line record that Gson fills from the server's JSON, nesting an Operator object, a list of
 * EntityRemoteSaegalLineDirection and a list of EntityRemoteLocation points for the route. The
 * getters return the lists as held, so a change made through them changes this object. Missing
 * keys leave fields null, the lists included.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A line with its operator, directions and route.
 */
public class EntityRemoteSaegalLine implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    /**
     * The operator arrives as a nested object with id and name, not as the plain string of
     * EntityRemoteServiceDetail.
     */
    @SerializedName("operator")
    private Operator operator;
    @SerializedName("color")
    private String color;
    @SerializedName("directions")
    private List<EntityRemoteSaegalLineDirection> directions;
    /**
     * The route is an ordered list of coordinate objects under route_definition, kept in the order
     * the server sends it.
     */
    @SerializedName("route_definition")
    private List<EntityRemoteLocation> routeDefinition;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getColor() {
        return color;
    }

    public List<EntityRemoteSaegalLineDirection> getDirections() {
        return directions;
    }

    public List<EntityRemoteLocation> getRouteDefinition() {
        return routeDefinition;
    }

    /**
     * The line's operator, with a numeric id (unlike EntityRemoteSaegalOperatorOld).
     */
    public static class Operator implements Serializable {

        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

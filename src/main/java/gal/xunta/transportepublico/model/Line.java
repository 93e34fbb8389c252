/*
 * Holds a bus line: its id, code, name, operator, colour, directions and the points of its route.
 * Every field is set once in the constructor and has no setter.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class Line {
    private Integer id;
    private String code;
    private String name;
    private Operator operator;
    private String color;
    private List<Direction> directions;
    /**
     * The points of the line's route, in list order; either coordinate of a point may be null.
     */
    private List<Location> routeDefinition;

    public Line(Integer id, String code, String name, Operator operator, String color, List<Direction> directions, List<Location> routeDefinition) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.operator = operator;
        this.color = color;
        this.directions = directions;
        this.routeDefinition = routeDefinition;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Operator getOperator() {
        return operator;
    }

    public List<Direction> getDirections() {
        return directions;
    }

    public List<Location> getRouteDefinition() {
        return routeDefinition;
    }
}

/*
 * Pairs a municipality's id with its display name; both are fixed by the constructor and have no
 * setters.
 */
package gal.xunta.transportepublico.model;

/**
 * A municipality as the pickers show it.
 */
public class CitiesResponse {
    private Integer id;
    private String name;

    public CitiesResponse(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds a transport operator's id and name, both set once in the constructor and only read
 * afterwards.
 */
package gal.xunta.transportepublico.model;

public class Operator {
    private Integer id;
    private String name;

    public Operator(Integer id, String name) {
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

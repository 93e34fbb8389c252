/*
 * Wraps a list of Movement entries in a single object. The list is stored and returned by
 * reference.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class MovementsHelper {
    private List<Movement> dataMovements;

    public MovementsHelper() {

    }

    public MovementsHelper(List<Movement> dataMovements) {
        this.dataMovements = dataMovements;
    }

    public List<Movement> getDataMovements() {
        return dataMovements;
    }

    public void setDataMovements(List<Movement> dataMovements) {
        this.dataMovements = dataMovements;
    }
}

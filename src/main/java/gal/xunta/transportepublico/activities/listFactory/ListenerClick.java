/*
 * Callback that receives the object behind a selected list row.
 */
package gal.xunta.transportepublico.activities.listFactory;

public interface ListenerClick {
    void selectElement(Object t);
}

package gal.xunta.transportepublico.activities.listFactory;

/**
 * Es una interfaz definida en una clase que extiende su comportamiento a RecyclerView,
 * su función es asignar un listener sobre este.
 * {@link RecyclerTarsocView}
 *
 *
 *
 */
public interface ScrollListener {
    /**
     * Called with the arguments of View.onScrollChanged, after RecyclerView has processed them.
     */
    void onScrollChangedCoiasoft(int l, int t, int oldl, int oldt);

}

package gal.xunta.transportepublico.activities.listFactory;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Es una clase abstracta para instanciar el holder correspondiente a cada una de las celdas de una lista especificada.
 * {@link List}
 *
 *
 *
 * @param <E>  Tipo de holder correspondiente al tipo de lista donde se implemente.
 * @param <T>  Tipo de objetos dentro de la lista.
 */
public abstract class FactoryView<E extends RecyclerView.ViewHolder,T>{
    /**
     * Holders are created with this activity, which is not replaced here.
     */
    protected Activity activity;

    public FactoryView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Receives the view already inflated from viewType, which is the id getLayout returned for the
     * item.
     */
    public abstract E getIntancesHolder(int viewType ,View view);

    /**
     * Must return a layout resource id, because RecyclerAdapter uses it as the view type and
     * inflates it directly.
     */
    public abstract int getLayout(T t);
}

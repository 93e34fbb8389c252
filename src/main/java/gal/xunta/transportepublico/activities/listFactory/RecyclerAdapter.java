/*
 * Adapter that binds a list of items to holders, using the view type as the layout resource to
 * inflate. With a FactoryView, the factory picks each row's layout and builds its holder; without
 * one, every row uses the fixed layout and the subclass's getInstanceHolder. Each new holder gets
 * the adapter's top and special flags, and each bind passes it the adapter, the item and its
 * position.
 */
package gal.xunta.transportepublico.activities.listFactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Es un adaptador de RecyclerView, permite el rendering de las listas en funcion de sus celdas correspondientes..
 * {@link RecyclerView.Adapter}
 *
 *
 *
 * @param <E>  Cada uno de los Holders correspondienes a cada una de las celdas de las listas implementadas en la App.
 * @param <T>  Muestra cada uno de los objetos a utilizar por el listado.
 */
public abstract class RecyclerAdapter<E extends HolderRecyclerView<T>,T> extends RecyclerView.Adapter<E> {

    private List<T> items ;
    private int layout;
    private Context context;
    private FactoryView<E,T> factory;
    private boolean top, special ;
    protected boolean evitClean = false;
    private int position = 0;

    public RecyclerAdapter(Context context, List<T> list, int layout) {
        this(context,list,null,layout);
    }

    public RecyclerAdapter(Context context, List<T> list, FactoryView<E,T> factory) {
        this(context,list,factory,-1);
    }

    public RecyclerAdapter(Context context, List<T> list, FactoryView<E,T> factory, boolean top, boolean special ) {
        this(context,list,factory,-1, top, special);
    }

    public RecyclerAdapter(Context context, List<T> list, FactoryView<E, T> factory, int layout) {
        this(context,list,factory,layout,false,false);
    }

    public RecyclerAdapter(Context context, List<T> items, FactoryView<E, T> factory, int layout, boolean top, boolean special) {
        this.context = context;
        // The list is kept by reference, so changes made through the caller's own reference show
        // here once the adapter is notified.
        this.items = items;
        this.layout = layout;
        this.factory = factory;
        this.top = top;
        this.special = special;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(factory != null) {
            // The value returned becomes viewType in onCreateViewHolder, where it is inflated as a
            // layout resource, so the factory must return a layout id.
            return factory.getLayout(items.get(position));
        }
        return layout;
    }

    @Override
    public void onBindViewHolder(E holder, int position) {
        holder.setAdapter(this);
        holder.setText(items.get(position));
        // Set after setText, so during setText the holder still holds its previous position, or -1
        // if it was never bound.
        holder.setPositionList(position);
    }

    @Override
    public E onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        HolderRecyclerView elementRecycle = null;

        if(factory != null) {
            elementRecycle = factory.getIntancesHolder(viewType, v);
        }else {
            elementRecycle = getInstanceHolder(v);
        }
        elementRecycle.setTop(top);
        elementRecycle.setSpecial(special);
        // Storing the holder as the view's tag lets code that only has the row view get back to
        // its holder.
        v.setTag(elementRecycle);
        return (E) elementRecycle;
    }

    public void addItem(T item){
        // Adds without notifying; the caller must notify the adapter for the new row to appear.
        items.add(item);
    }

    public void addAllItem(ArrayList<T> data){
        items.addAll(data);
    }

    public abstract E getInstanceHolder(View v);

    public int getPosition() {
        return position;
    }

    public boolean isEvitClean() {
        return evitClean;
    }

    public void setEvitClean(boolean evitClean) {
        this.evitClean = evitClean;
    }

}

/*
 * Serves a list of mixed item types by picking, for each item, the first factory whose entity
 * class the item's class is assignable to. That factory's layout resource id doubles as the view
 * type, so onCreateViewHolder maps the type back to a factory by layout id, and onBindViewHolder
 * repeats the class match to bind. An item no factory matches gets the empty layout. Factory order
 * matters: a factory for a superclass listed before one for a subclass also takes the subclass
 * items.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdapterRecyclerViewMultipleGeneric extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ViewHolderFactorySuper[] viewHolderFactories;
    private List list;
    private ViewHolderListener listener;

    public AdapterRecyclerViewMultipleGeneric(List list, ViewHolderListener listener, ViewHolderFactorySuper ... viewHolderFactories) {
        this.list = list;
        this.listener = listener;
        this.viewHolderFactories = viewHolderFactories;
    }

    public AdapterRecyclerViewMultipleGeneric(List list, ViewHolderFactorySuper ... viewHolderFactories) {
        // Supplies an empty listener so factories are never handed null.
        this(list, new ViewHolderListener() {}, viewHolderFactories);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item must be non-null because its runtime class is read; for example, an Integer
        // item matches a factory for Number or Object.
        for(ViewHolderFactorySuper vhfs : viewHolderFactories)
            if(vhfs.getEntityClass().isAssignableFrom(list.get(position).getClass()))
                return vhfs.getViewHolderLayout();
        return new ViewHolderFactoryEmpty().getViewHolderLayout();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // If two factories share a layout id, the first one listed creates the holder.
        for(ViewHolderFactorySuper vhfs : viewHolderFactories)
            if(vhfs.getViewHolderLayout() == viewType)
                return vhfs.onViewHolderCreate(LayoutInflater.from(viewGroup.getContext()).inflate(vhfs.getViewHolderLayout(), viewGroup, false));
        return new ViewHolderFactoryEmpty().onViewHolderCreate(LayoutInflater.from(viewGroup.getContext()).inflate(new ViewHolderFactoryEmpty().getViewHolderLayout(), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only the first matching factory binds, the one getItemViewType chose to create the
        // holder. An item matching no factory is left unbound.
        for(ViewHolderFactorySuper vhfs : viewHolderFactories)
            if(vhfs.getEntityClass().isAssignableFrom(list.get(position).getClass())) {
                vhfs.onViewHolderBind(viewHolder, list.get(position), listener);
                return;
            }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Equals-based scan that returns the first index, or -1 for null or no match.
     */
    public int getItemPosition(Object item) {
        if (item != null)
            for (int index = 0; index < list.size(); index++)
                if (list.get(index).equals(item))
                    return index;
        return -1;
    }
}

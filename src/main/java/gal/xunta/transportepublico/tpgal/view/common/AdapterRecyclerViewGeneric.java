/*
 * Backs a RecyclerView with one list and one factory. Each row is inflated from the factory's
 * layout, turned into a holder by the factory, and bound with the item at its position plus the
 * shared listener. The list is held by reference, and none of these methods notify RecyclerView,
 * so setList and removeItem change the rows shown only after an adapter notification.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AdapterRecyclerViewGeneric<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private ViewHolderFactorySuper<T, VH> viewHolderFactory;
    private List<T> list;
    private ViewHolderListener listener;

    public AdapterRecyclerViewGeneric(ViewHolderFactorySuper<T, VH> viewHolderFactory, List<T> list, ViewHolderListener listener) {
        this.viewHolderFactory = viewHolderFactory;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return viewHolderFactory.onViewHolderCreate(LayoutInflater.from(viewGroup.getContext()).inflate(viewHolderFactory.getViewHolderLayout(), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int position) {
        viewHolderFactory.onViewHolderBind(viewHolder, list.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes only when the backing list is an ArrayList; for any other list type nothing happens.
     */
    public void removeItem(int position) {
        if (this.list instanceof ArrayList) {
            this.list.remove(position);
        }
    }

    public T getItem(int position) {
        return list.get(position);
    }

    /**
     * Linear search by equals that returns the first match, so duplicates give the lowest index;
     * null or absent items give -1.
     */
    public int getItemPosition(T item) {
        if (item != null)
            for (int index = 0; index < list.size(); index++)
                if (list.get(index).equals(item))
                    return index;
        return -1;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }
}

/*
 * Pairs a row layout with the item class it renders and the steps to build and fill its holder.
 * The multiple-type adapter uses the layout id as the view type, so it should be unique among one
 * adapter's factories.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolderFactorySuper<T, VH extends RecyclerView.ViewHolder> {

    private int viewHolderLayout;
    private Class<T> entityClass;

    protected ViewHolderFactorySuper(int viewHolderLayout, Class<T> entityClass) {
        this.viewHolderLayout = viewHolderLayout;
        this.entityClass = entityClass;
    }

    public int getViewHolderLayout() {
        return viewHolderLayout;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public abstract VH onViewHolderCreate(View view);

    public abstract void onViewHolderBind(VH viewHolder, T object, ViewHolderListener viewHolderListener);

    /**
     * Bare holder for rows that need no cached views.
     */
    public static class ViewHolderGeneric extends RecyclerView.ViewHolder {

        public ViewHolderGeneric(View itemView) {
            super(itemView);
        }
    }
}

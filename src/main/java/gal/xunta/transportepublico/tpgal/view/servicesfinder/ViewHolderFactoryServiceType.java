/*
 * Binds EntityServiceType items into single-text rows. The constructor gives the base factory the
 * layout and entity class, onViewHolderCreate wraps the row view, and onViewHolderBind sets the
 * text. A row tap reports the selected type, but only when the supplied listener implements this
 * file's Listener.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceType;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryServiceType
        extends ViewHolderFactorySuper<EntityServiceType, ViewHolderFactoryServiceType.ViewHolder> {

    protected ViewHolderFactoryServiceType() {
        super(R.layout.tpgal_view_holder_service_type, EntityServiceType.class);
    }

    @Override
    public ViewHolderFactoryServiceType.ViewHolder onViewHolderCreate(View view) {
        return new ViewHolderFactoryServiceType.ViewHolder(view);
    }

    @Override
    public void onViewHolderBind(ViewHolderFactoryServiceType.ViewHolder holder, EntityServiceType
            entity, ViewHolderListener listener) {

        if (listener instanceof Listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Listener) listener).onServiceTypeSelected(entity);
                }
            });
        }

        // Passing a resource id makes the TextView load the string from resources, so
        // getTextResourceId must return a valid string resource.
        holder.textViewText.setText(entity.getTextResourceId());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewText;

        public ViewHolder(View view) {
            super(view);

            textViewText = view.findViewById(R.id.textViewText);
        }
    }

    /**
     * Package-private, so only types in this package can implement it and receive type selections.
     */
    interface Listener extends ViewHolderListener {

        void onServiceTypeSelected(EntityServiceType entity);
    }
}

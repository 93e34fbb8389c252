/*
 * Renders group header rows for EntityBusStopGroup items using the group row layout. The holder
 * caches a single text view, and binding sets it from the group's string resource. The listener
 * passed to binding is not used, so header rows never respond to taps.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopGroup;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryBusStopGroup extends ViewHolderFactorySuper<EntityBusStopGroup, ViewHolderFactoryBusStopGroup.ViewHolder> {

  public static class ViewHolder extends RecyclerView.ViewHolder {

    private TextView textViewGroup;

    public ViewHolder(View itemView) {
      super(itemView);
      this.textViewGroup = itemView.findViewById(R.id.textViewGroup);
    }
  }

  protected ViewHolderFactoryBusStopGroup() {
    super(R.layout.tpgal_view_holder_bus_stop_group, EntityBusStopGroup.class);
  }

  @NonNull
  @Override
  public ViewHolder onViewHolderCreate(@NonNull View inflateView) {
    return new ViewHolder(inflateView);
  }

  @Override
  public void onViewHolderBind(@NonNull ViewHolder viewHolder, @NonNull EntityBusStopGroup entityBusStopGroup, @NonNull ViewHolderListener viewHolderListener) {
    // The group supplies a resource id rather than a string, so the header text comes from the
    // app's string resources.
    viewHolder.textViewGroup.setText(entityBusStopGroup.getTextResourceId());
  }

}

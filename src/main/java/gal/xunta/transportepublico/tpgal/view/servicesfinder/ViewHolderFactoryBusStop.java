/*
 * Binds bus stop rows for a list of EntityRemoteBusStop items. The factory registers the bus stop
 * row layout with its base class, the holder caches the icon and text views once per inflated row,
 * and binding fills them from the stop. A row reports taps only when the listener passed to
 * binding implements this factory's Listener, which receives the stop that was bound to the row.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryBusStop extends ViewHolderFactorySuper<EntityRemoteBusStop, ViewHolderFactoryBusStop.ViewHolder> {

  public static class ViewHolder extends RecyclerView.ViewHolder {

    private ImageView  imageViewIcon;
    private TextView textViewText;

    public ViewHolder(View itemView) {
      super(itemView);
      this.imageViewIcon = itemView.findViewById(R.id.imageViewIcon);
      this.textViewText  = itemView.findViewById(R.id.textViewText);
    }
  }

  /**
   * Extends ViewHolderListener so the same listener object passed to every factory can also
   * receive bus stop taps.
   */
  interface Listener extends ViewHolderListener {
    public void onBusStopSelected(EntityRemoteBusStop entityBusStop);
  }

  protected ViewHolderFactoryBusStop() {
    super(R.layout.tpgal_view_holder_bus_stop, EntityRemoteBusStop.class);
  }

  @NonNull
  @Override
  public ViewHolder onViewHolderCreate(@NonNull View inflateView) {
    return new ViewHolder(inflateView);
  }

  @Override
  public void onViewHolderBind(@NonNull ViewHolder viewHolder, @NonNull final EntityRemoteBusStop entityBusStop, @NonNull final ViewHolderListener viewHolderListener) {

    // When the listener does not implement Listener, no click handler is set on this bind.
    if (viewHolderListener instanceof ViewHolderFactoryBusStop.Listener) {
      // The bound entity is final and captured, so each row reports the stop it was bound to.
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((ViewHolderFactoryBusStop.Listener) viewHolderListener).onBusStopSelected(entityBusStop);
        }
      });
    }

    // The icon comes from the stop's type, so stops of the same type share a drawable.
    viewHolder.imageViewIcon.setImageResource(entityBusStop.getBusStopType().getDrawableResourceId());
    viewHolder.textViewText.setText(entityBusStop.getText());
  }

}

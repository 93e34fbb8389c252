/*
 * Binds operator rows for a list of EntityRemoteOperator items using the operator row layout. The
 * holder caches a single text view, and binding fills it with the operator's text. Taps reach
 * onOperatorSelected only when the listener passed to binding implements this factory's Listener,
 * and each row reports the operator it was bound to.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteOperator;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryOperator extends ViewHolderFactorySuper<EntityRemoteOperator, ViewHolderFactoryOperator.ViewHolder> {

  public static class ViewHolder extends RecyclerView.ViewHolder {

    private TextView textViewText;

    public ViewHolder(View itemView) {
      super(itemView);
      this.textViewText = itemView.findViewById(R.id.textViewText);
    }
  }

  /**
   * Extends ViewHolderListener so one listener object can handle operator taps alongside other row
   * types.
   */
  interface Listener extends ViewHolderListener {
    public void onOperatorSelected(EntityRemoteOperator entityOperator);
  }

  protected ViewHolderFactoryOperator() {
    super(R.layout.tpgal_view_holder_operator, EntityRemoteOperator.class);
  }

  @NonNull
  @Override
  public ViewHolder onViewHolderCreate(@NonNull View inflateView) {
    return new ViewHolder(inflateView);
  }

  @Override
  public void onViewHolderBind(@NonNull ViewHolder viewHolder, @NonNull final EntityRemoteOperator entityOperator, @NonNull final ViewHolderListener viewHolderListener) {

    // When the listener does not implement Listener, no click handler is set on this bind.
    if (viewHolderListener instanceof ViewHolderFactoryOperator.Listener) {
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((ViewHolderFactoryOperator.Listener) viewHolderListener).onOperatorSelected(entityOperator);
        }
      });
    }

    // The row shows the operator's getText() value directly.
    viewHolder.textViewText.setText(entityOperator.getText());
  }

}

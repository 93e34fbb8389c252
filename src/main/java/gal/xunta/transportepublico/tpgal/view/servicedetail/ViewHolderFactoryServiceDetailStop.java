/*
 * Binds one bus stop of a service detail to a list row. The row shows the stop type's icon, tinted
 * by its on-demand flag, plus the stop name and time. Origin and destination rows are highlighted
 * with larger, underlined text. Clicks are passed on only when the listener given to the bind call
 * implements the nested Listener interface. The ViewHolder looks up the three child views once, so
 * each bind only updates them.
 */
package gal.xunta.transportepublico.tpgal.view.servicedetail;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServiceDetail;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

/**
 * ViewHolder Factory for the bus stops of a service detail
 */
public class ViewHolderFactoryServiceDetailStop
        extends ViewHolderFactorySuper<EntityRemoteServiceDetail.BusStopDetail, ViewHolderFactoryServiceDetailStop.ViewHolder> {

    /**
     * The sizes are in sp, so they scale with the user's font size setting.
     */
    private static final float HIGHLIGHTED_TEXT_SIZE_IN_SP = 16;
    private static final float NORMAL_TEXT_SIZE_IN_SP = 12;

    /**
     * Default constructor
     */
    protected ViewHolderFactoryServiceDetailStop() {
        super(R.layout.tpgal_view_holder_service_detail_stop, EntityRemoteServiceDetail.BusStopDetail.class);
    }

    @Override
    public ViewHolder onViewHolderCreate(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onViewHolderBind(ViewHolder viewHolder,
                                 final EntityRemoteServiceDetail.BusStopDetail entity,
                                 final ViewHolderListener listener) {
        // A listener of any other ViewHolderListener type gets no click handler from this bind.
        if (listener instanceof Listener) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Listener) listener).onBusStopSelected(entity);
                }
            });
        }
        // The icon comes from the stop type. SRC_IN keeps the icon's shape but replaces its
        // colour, using the primary colour for on-demand stops and black for all others.
        viewHolder.imageViewType.setImageResource(entity.getType().getResourceIdIcon());
        viewHolder.imageViewType.setColorFilter(
                ContextCompat.getColor(viewHolder.itemView.getContext(),
                        entity.getOndemand() == EntityRemoteService.ON_DEMAND ? R.color.colorPrimary : R.color.black),
                PorterDuff.Mode.SRC_IN);
        viewHolder.textViewBusStop.setText(entity.getBusstop());
        viewHolder.textViewTime.setText(entity.getTime());

        // Both branches set the size and the underline explicitly, because a recycled row keeps
        // the styling of whatever stop it showed before.
        if (entity.getType() == EntityRemoteService.BusStop.Type.ORIGIN
                || entity.getType() == EntityRemoteService.BusStop.Type.DESTINATION) {
            setSizeAndUnderline(viewHolder.textViewBusStop, HIGHLIGHTED_TEXT_SIZE_IN_SP, true);
            setSizeAndUnderline(viewHolder.textViewTime, HIGHLIGHTED_TEXT_SIZE_IN_SP, true);
        } else {
            setSizeAndUnderline(viewHolder.textViewBusStop, NORMAL_TEXT_SIZE_IN_SP, false);
            setSizeAndUnderline(viewHolder.textViewTime, NORMAL_TEXT_SIZE_IN_SP, false);
        }
    }

    /**
     * OR-ing the flag adds the underline, and AND-ing with its complement clears only that bit, so
     * the TextView's other paint flags are kept.
     */
    private static void setSizeAndUnderline(TextView textView, float sizeInSp,
                                            boolean underline) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);

        if (underline) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
    }

    /**
     * Looks up the image and the two text views once, when the holder is created, so bind can set
     * them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageViewType;
        private TextView textViewBusStop;
        private TextView textViewTime;

        /**
         * Default constructor
         *
         * @param itemView The view of the item view holder
         */
        public ViewHolder(View itemView) {
            super(itemView);

            imageViewType = itemView.findViewById(R.id.imageViewType);
            textViewBusStop = itemView.findViewById(R.id.textViewBusStop);
            textViewTime = itemView.findViewById(R.id.textViewTime);
        }

    }

    /**
     * Listener for bus stop selection
     */
    public static interface Listener extends ViewHolderListener {

        /**
         * Receives the exact stop entity that was bound to the clicked row.
         */
        void onBusStopSelected(EntityRemoteServiceDetail.BusStopDetail entity);

    }

}

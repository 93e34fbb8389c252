/*
 * Shows the waiting time between the two buses of a transfer. The row layout's root view must be a
 * TextView. Its text is the localized label followed by the Interval's readable form, all inside
 * parentheses. Interval holds a duration in milliseconds set through setInMilliseconds, and its
 * toString hands the formatting to ExtensionDate.
 */
package gal.xunta.transportepublico.tpgal.view.servicedetail;

import android.view.View;
import android.widget.TextView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

/**
 * ViewHolder Factory for the transfer wait time of a service detail
 */
public class ViewHolderFactoryServiceDetailWaitTime
        extends ViewHolderFactorySuper<ViewHolderFactoryServiceDetailWaitTime.Interval, ViewHolderFactorySuper.ViewHolderGeneric> {

    /**
     * Default constructor
     */
    protected ViewHolderFactoryServiceDetailWaitTime() {
        super(R.layout.tpgal_view_holder_service_detail_wait_time, Interval.class);
    }

    @Override
    public ViewHolderGeneric onViewHolderCreate(View itemView) {
        return new ViewHolderGeneric(itemView);
    }

    /**
     * Joining the strings calls entity.toString(), so the text reads "(label duration)".
     */
    @Override
    public void onViewHolderBind(ViewHolderGeneric viewHolder, Interval entity, ViewHolderListener listener) {
        ((TextView) viewHolder.itemView).setText("(" + viewHolder.itemView.getContext().getString(R.string.tpgal_transfer_wait_time) + " " + entity + ")");

    }

    public static class Interval {

        /**
         * Stays 0 until setInMilliseconds is called.
         */
        private long intervalInMilliseconds;

        /**
         * The bind step uses this text directly, so changing it changes what the row shows.
         */
        @Override
        public String toString() {
            return ExtensionDate.convertIntervalInMillisecondsToHumanReadable(intervalInMilliseconds);
        }

        public void setInMilliseconds(long intervalInMilliseconds) {
            this.intervalInMilliseconds = intervalInMilliseconds;
        }

    }

}

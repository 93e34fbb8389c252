/*
 * Binds each booking to a list row showing its status, id, date, service, origin and destination,
 * with survey, cancel and schedule buttons. Row taps, schedule and survey go through the listener
 * the adapter passes in, but only when that listener implements Listener. Cancel instead calls the
 * owning FragmentBookingsList directly, which asks for confirmation and starts the cancel through
 * its view model. Button visibility depends on the booking's evaluation flag, status and date.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryBooking extends ViewHolderFactorySuper<EntityRemoteBooking, ViewHolderFactoryBooking.ViewHolder> {
    /**
     * Held only for the cancel button, which calls showBookingCancelConfirmationDialog on the
     * fragment instead of going through the listener.
     */
    private FragmentBookingsList fragmentBookingsList;

    protected ViewHolderFactoryBooking(FragmentBookingsList fragmentBookingsList) {
        super(R.layout.tpgal_view_holder_booking, EntityRemoteBooking.class);

        this.fragmentBookingsList = fragmentBookingsList;
    }

    @Override
    public ViewHolderFactoryBooking.ViewHolder onViewHolderCreate(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderBind(ViewHolderFactoryBooking.ViewHolder viewHolder, EntityRemoteBooking booking, ViewHolderListener viewHolderListener) {
        if (viewHolderListener instanceof ViewHolderFactoryBooking.Listener) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ViewHolderFactoryBooking.Listener) viewHolderListener).onBookingSelected(booking);
                }
            });
        }

        // Hands the status label to a Booking built from this entity, which sets the label from
        // the booking's status.
        Booking bookingStatus = new Booking(booking);
        bookingStatus.setStatusAsBackgroundDrawable(viewHolder.textViewBookingStatus);

        viewHolder.textViewBookingId.setText(booking.getBookingId());
        viewHolder.textViewBookingDate.setText(ExtensionDate.toDaySlashMonthSlashYearAndHourColonMinute(booking.getDate()));
        // The service line reads as the contract code, a spaced dash, then the line name.
        viewHolder.textViewBookingService.setText(booking.getService().getContractCode() + " - " + booking.getService().getLineName());
        viewHolder.textViewBookingOrigin.setText(booking.getOrigin().getText());
        viewHolder.textViewBookingDestination.setText(booking.getDestination().getText());
        // Because && binds tighter than ||, the survey is hidden when the service was already
        // evaluated (a null flag counts as not evaluated), when the booking is cancelled, or when
        // its date is after today. For example, an unevaluated past trip shows the button, and the
        // same trip once cancelled does not.
        if (booking.getServiceEvaluated() != null && booking.getServiceEvaluated() || booking.getStatus() == EntityRemoteBooking.STATUS_CANCELLED || ExtensionDate.isAfterToday(booking.getDate())) {
            viewHolder.buttonBookingSurvey.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because rows are recycled, so a row could
            // otherwise keep the state left by a previous booking.
            viewHolder.buttonBookingSurvey.setVisibility(View.VISIBLE);
            viewHolder.buttonBookingSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolderListener instanceof ViewHolderFactoryBooking.Listener) {
                        ((ViewHolderFactoryBooking.Listener) viewHolderListener).onBookingSurvey(booking);
                    }
                }
            });
        }
        // Cancel is offered unless the booking is already cancelled or its date is before today;
        // after a successful cancel the fragment redraws the list and this branch hides the
        // button.
        if (booking.getStatus() == EntityRemoteBooking.STATUS_CANCELLED || ExtensionDate.isBeforeToday(booking.getDate())) {
            viewHolder.buttonBookingCancel.setVisibility(View.GONE);
        } else {
            viewHolder.buttonBookingCancel.setVisibility(View.VISIBLE);
            viewHolder.buttonBookingCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentBookingsList.showBookingCancelConfirmationDialog(booking);
                }
            });
        }
        // The schedule button is wired on every row, whatever the booking's status or date.
        viewHolder.buttonBookingSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolderListener instanceof ViewHolderFactoryBooking.Listener) {
                    ((ViewHolderFactoryBooking.Listener) viewHolderListener).onBookingSchedule(booking);
                }
            }
        });
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewBookingStatus;
        private TextView textViewBookingId;
        private TextView textViewBookingDate;
        private TextView textViewBookingService;
        private TextView textViewBookingOrigin;
        private TextView textViewBookingDestination;
        private Button buttonBookingSurvey;
        private Button buttonBookingCancel;
        private Button buttonBookingSchedule;

        public ViewHolder(View view) {
            super(view);

            textViewBookingStatus = view.findViewById(R.id.textViewBookingStatus);
            textViewBookingId = view.findViewById(R.id.textViewBookingId);
            textViewBookingDate = view.findViewById(R.id.textViewBookingDate);
            textViewBookingService = view.findViewById(R.id.textViewBookingService);
            textViewBookingOrigin = view.findViewById(R.id.textViewBookingOrigin);
            textViewBookingDestination = view.findViewById(R.id.textViewBookingDestination);
            buttonBookingSurvey = view.findViewById(R.id.buttonBookingSurvey);
            buttonBookingCancel = view.findViewById(R.id.buttonBookingCancel);
            buttonBookingSchedule = view.findViewById(R.id.buttonBookingSchedule);
        }
    }

    /**
     * Implemented by the adapter listener that FragmentBookingsList supplies; each method receives
     * the booking bound to the row that was tapped.
     */
    public interface Listener extends ViewHolderListener {
        public void onBookingSelected(EntityRemoteBooking booking);
        public void onBookingSchedule(EntityRemoteBooking booking);
        public void onBookingSurvey(EntityRemoteBooking booking);
    }
}

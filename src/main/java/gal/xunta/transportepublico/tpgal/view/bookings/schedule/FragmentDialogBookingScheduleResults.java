/*
 * Shows the outcome of a scheduling request: a count of failed and successful bookings, and a list
 * with one row per booking drawn by ViewHolderFactoryBookingScheduleResult. The response is passed
 * in through setBookingSchedulingResponse before show. The dialog cannot be cancelled, so Accept
 * is the only way to close it; Accept dismisses the dialog and, if the parent fragment implements
 * Listener, asks it to close too.
 */
package gal.xunta.transportepublico.tpgal.view.bookings.schedule;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteBookingSchedulingResponse;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDialogSuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelGeneric;

public class FragmentDialogBookingScheduleResults extends FragmentDialogSuper<ViewModelGeneric>
{
	public FragmentDialogBookingScheduleResults()
	{
		super(ViewModelGeneric.class, R.layout.tpgal_fragment_booking_schedule_results);
	}

	/**
	 * Stored as a Serializable argument, keeping any other arguments, so it is still there after
	 * the dialog is recreated. Returns this so show can be chained.
	 */
	public FragmentDialogBookingScheduleResults setBookingSchedulingResponse(EntityRemoteBookingSchedulingResponse bookingSchedulingResponse)
	{
		Bundle args = getArguments();
		if (args == null) args = new Bundle();
		args.putSerializable("bookingSchedulingResponse", bookingSchedulingResponse);
		setArguments(args);
		return this;
	}

	private EntityRemoteBookingSchedulingResponse getBookingSchedulingResponse()
	{
		return getArguments() != null ? (EntityRemoteBookingSchedulingResponse) getArguments().getSerializable("bookingSchedulingResponse") : null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Back presses and outside touches do not close the dialog; onCreateDialog sets the same
		// on the Dialog object itself.
		setCancelable(false);

		EntityRemoteBookingSchedulingResponse bookingSchedulingResponse = getBookingSchedulingResponse();
		// For example, 2 failed and 5 successful bookings read as "2 <failed label> / 5
		// <successful label>". The empty ViewHolderListener gives the rows no callbacks.
		if (bookingSchedulingResponse != null)
		{
			((TextView) view.findViewById(R.id.textViewResultsCount)).setText(bookingSchedulingResponse.getFailedBookings().size() + " " + getString(R.string.tpgal_booking_schedule_results_failed_bookings) + " / " + bookingSchedulingResponse.getSuccessfulBookings().size() + " " + getString(R.string.tpgal_booking_schedule_results_successful_bookings));

			RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.setAdapter(new AdapterRecyclerViewGeneric<>(new ViewHolderFactoryBookingScheduleResult(), bookingSchedulingResponse.getBookings(), new ViewHolderListener()
			{
			}));

			view.findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					// The parent is the fragment whose child manager showed this dialog. If it
					// does not implement Listener, only the dismiss happens.
					if (getParentFragment() instanceof Listener)
					{
						((Listener) getParentFragment()).onDialogBookingScheduleResultsClose();
					}
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Drops the window's title bar, so only the layout's content is shown.
		if (dialog.getWindow() != null) dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * Package-private, so only fragments in this package can receive the close call.
	 */
	interface Listener
	{
		void onDialogBookingScheduleResultsClose();
	}
}

/*
 * Turns each booking of a scheduling response into a row of the results list. The superclass is
 * given the row layout and the item class. onViewHolderCreate wraps each inflated row in a
 * ViewHolder that looks up its three views once, and onViewHolderBind fills those views from one
 * booking.
 */
package gal.xunta.transportepublico.tpgal.view.bookings.schedule;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteBookingSchedulingResponse;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryBookingScheduleResult extends ViewHolderFactorySuper<EntityRemoteBookingSchedulingResponse.Booking, ViewHolderFactoryBookingScheduleResult.ViewHolder>
{
	/**
	 * Protected, so it is created from within this package, as the results dialog does.
	 */
	protected ViewHolderFactoryBookingScheduleResult()
	{
		super(R.layout.tpgal_view_holder_booking_schedule_result, EntityRemoteBookingSchedulingResponse.Booking.class);
	}

	@Override
	public ViewHolderFactoryBookingScheduleResult.ViewHolder onViewHolderCreate(View view)
	{
		return new ViewHolderFactoryBookingScheduleResult.ViewHolder(view);
	}

	@Override
	public void onViewHolderBind(ViewHolderFactoryBookingScheduleResult.ViewHolder viewHolder, EntityRemoteBookingSchedulingResponse.Booking booking, ViewHolderListener viewHolderListener)
	{
		// A successful booking gets the normal calendar icon, the primary color and its own text.
		// A failed booking gets the fail icon, red text and a fixed failure message in place of
		// its text. The date is shown in both cases, in the same color as the text.
		viewHolder.imageViewCalendar.setImageResource(booking.isSuccessful() ? R.drawable.tpgal_calendar : R.drawable.tpgal_calencar_fail);

		int textColor = booking.isSuccessful() ? ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorPrimary) : Color.RED;

		viewHolder.textViewDate.setText(ExtensionDate.toDaySlashMonthSlashYearAndHourColonMinute(booking.getDate()));
		viewHolder.textViewDate.setTextColor(textColor);

		viewHolder.textViewText.setText(booking.isSuccessful() ? booking.getText() : viewHolder.itemView.getResources().getString(R.string.tpgal_booking_schedule_results_failed_booking));
		viewHolder.textViewText.setTextColor(textColor);
	}

	/**
	 * Holds the row's views, found once when the holder is created, so binding does not search the
	 * layout again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView imageViewCalendar;
		private TextView textViewDate;
		private TextView textViewText;

		public ViewHolder(View itemView)
		{
			super(itemView);
			imageViewCalendar = itemView.findViewById(R.id.imageViewCalendar);
			textViewDate = itemView.findViewById(R.id.textViewDate);
			textViewText = itemView.findViewById(R.id.textViewText);
		}
	}
}

/*
 * Lets the user turn one booked service into a series of repeated bookings between two dates. The
 * booking comes in through the fragment arguments. onViewCreated fills in the service and user
 * details, then wires two date pickers, a daily option (every 1 to 15 days) and a weekly option
 * (every 1 to 4 weeks on chosen weekdays), and selecting either option clears the other. The dates
 * and the chosen weekdays live in the view model, so they outlive the view. Confirm calls
 * scheduleBooking, and the view model answers through two LiveData: success opens the results
 * dialog, whose closing calls onDialogBookingScheduleResultsClose to leave the screen.
 */
package gal.xunta.transportepublico.tpgal.view.bookings.schedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteBookingSchedulingResponse;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDate;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.viewmodel.bookings.schedule.ViewModelFragmentBookingSchedule;

import java.util.Date;

public class FragmentBookingSchedule extends FragmentSuper<ViewModelFragmentBookingSchedule>
		implements FragmentDate.Listener, FragmentDialogBookingScheduleResults.Listener
{
	/**
	 * Kept so that onDateSet can narrow the other picker's bounds when a date is chosen.
	 */
	private FragmentDate fragmentDateFrom;
	private FragmentDate fragmentDateTo;

	/**
	 * Read on confirm to decide which frequency arguments are sent; set by the init methods, so
	 * they stay null when the booking has no service.
	 */
	private CheckBox checkBoxFrequencyDaily;
	private CheckBox checkBoxFrequencyWeekly;

	/**
	 * Hold the chosen interval as text, starting at "1", which confirm turns back into a number
	 * with Integer.parseInt.
	 */
	private TextView textViewFrequencyDaily;
	private TextView textViewFrequencyWeekly;

	/**
	 * Row of weekday toggles, visible only while the weekly option is selected.
	 */
	private LinearLayout linearLayoutDaysOfWeek;

	public FragmentBookingSchedule()
	{
		super(ViewModelFragmentBookingSchedule.class, R.layout.tpgal_fragment_booking_schedule);
	}

	/**
	 * Stores the booking as a Serializable in the argument bundle, keeping any arguments already
	 * there, so it can be read back after the fragment is recreated. Returns this for chaining, as
	 * in new FragmentBookingSchedule().setBooking(b), and is meant to be called before the
	 * fragment is added.
	 */
	public FragmentBookingSchedule setBooking(EntityRemoteBooking booking)
	{
		Bundle args = getArguments();
		if (args == null) args = new Bundle();
		args.putSerializable("booking", booking);
		setArguments(args);
		return this;
	}

	private EntityRemoteBooking getBooking()
	{
		return getArguments() != null ? (EntityRemoteBooking) getArguments().getSerializable("booking") : null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		setTitle();

		// Observa los livedatas del viewmodel
		observeViewModel();

		// Without a booking, or with a booking that has no service, none of the fields, pickers or
		// buttons below are set up.
		EntityRemoteBooking booking = getBooking();
		if (booking != null)
		{
			EntityRemoteService service = booking.getService();
			if (service != null)
			{
				((TextView) view.findViewById(R.id.textViewBookingService)).setText(service.getContractCode() + " - " + service.getLineName());
				((TextView) view.findViewById(R.id.textViewBookingOperator)).setText(service.getOperator());
				((TextView) view.findViewById(R.id.textViewBookingOrigin)).setText(service.getOrigin().getBusstop());
				((TextView) view.findViewById(R.id.textViewBookingOriginDate)).setText(service.getOrigin().getTime());
				((TextView) view.findViewById(R.id.textViewBookingDestination)).setText(service.getDestination().getBusstop());
				((TextView) view.findViewById(R.id.textViewBookingDestinationDate)).setText(service.getDestination().getTime());

				// Inicializa el fragmento de fecha desde
				initFragmentDateFrom(view);

				// Inicializa el fragmento de fecha hasta
				initFragmentDateTo(view);

				// Inicializa la opción de repetición diaria
				initOptionFrequencyDaily(view);

				// Inicializa la opción de repetición semanal
				initOptionFrequencyWeekly(view);

				((TextView) view.findViewById(R.id.textViewUserIdentityDocument)).setText(RepositoryPreferences.getUserIdentityDocument());
				((TextView) view.findViewById(R.id.textViewUserNameAndLastName)).setText(RepositoryPreferences.getUserName() + " " + RepositoryPreferences.getUserLastName());
				((TextView) view.findViewById(R.id.textViewUserPhoneNumber)).setText(RepositoryPreferences.getUserPhoneNumber());
				((TextView) view.findViewById(R.id.textViewUserEmail)).setText(RepositoryPreferences.getUserEmail());

				// Cancel only goes back and sends nothing.
				view.findViewById(R.id.buttonBookingCancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getActivity().onBackPressed();
					}
				});

				view.findViewById(R.id.buttonBookingConfirm).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Weekly repetition needs at least one weekday; the daily option has no
						// such check.
						if (checkBoxFrequencyWeekly.isChecked() && getViewModel().daysOfWeekSelected.size() == 0)
						{
							// Muestra el mensaje de que debe seleccionar al menos un día de la semana
							new AlertDialog.Builder(getContext())
									.setMessage(R.string.tpgal_booking_schedule_select_at_least_one_day)
									.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
									.create().show();
						}
						else
						{
							// Muestra la pregunta de confirmación
							new AlertDialog.Builder(getContext())
									.setMessage(R.string.tpgal_booking_schedule_confirmation_question)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											showProgressDialog();
											// Only the checked option's values are sent, and the
											// other option's are sent as null. With daily checked
											// and "3" shown, the call gets daily 3, weekly null
											// and days null. If neither box is checked, all three
											// are null. The progress dialog opened here is closed
											// by whichever of the two observers fires.
											getViewModel().scheduleBooking(getBooking(), getViewModel().dateFrom, getViewModel().dateTo, checkBoxFrequencyDaily.isChecked() ? Integer.parseInt(textViewFrequencyDaily.getText().toString()) : null, checkBoxFrequencyWeekly.isChecked() ? Integer.parseInt(textViewFrequencyWeekly.getText().toString()) : null, checkBoxFrequencyWeekly.isChecked() ? getViewModel().daysOfWeekSelected : null);
										}
									})
									.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
									.create().show();
						}
					}
				});
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Posting runs setTitle later, from the view's message queue, rather than inside onStart
		// itself.
		getView().post(new Runnable()
		{
			@Override
			public void run()
			{
				setTitle();
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// Showing a hidden fragment does not run onStart again, so the title is restored here as
		// well; hiding leaves it alone.
		if (!hidden)
		{
			getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					setTitle();
				}
			});
		}

		super.onHiddenChanged(hidden);
	}

	private void setTitle()
	{
		setTitle(R.string.tpgal_booking_schedule);
	}

	private void observeViewModel()
	{
		// The observers are tied to the view lifecycle, so a recreated view registers fresh ones
		// and the old ones stop with the old view.
		getViewModel().resultScheduleBookingSuccess.observe(getViewLifecycleOwner(), new Observer<EntityRemoteBookingSchedulingResponse>()
		{
			@Override
			public void onChanged(EntityRemoteBookingSchedulingResponse bookingSchedulingResponse)
			{
				// Either result ends the wait started on confirm. The results dialog is shown
				// through the child fragment manager, so its getParentFragment is this fragment
				// and its Accept button reaches onDialogBookingScheduleResultsClose.
				dismissProgressDialog();

				// Muestra el diálogo con los resultados
				new FragmentDialogBookingScheduleResults().setBookingSchedulingResponse(bookingSchedulingResponse).show(getChildFragmentManager(), null);
			}
		});
		getViewModel().resultScheduleBookingFailure.observe(getViewLifecycleOwner(), new Observer<Exception>()
		{
			@Override
			public void onChanged(Exception e)
			{
				dismissProgressDialog();

				// Muestra un error al programar
				new AlertDialog.Builder(getContext())
						.setMessage(R.string.tpgal_booking_schedule_error)
						.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.create().show();
			}
		});
	}

	/**
	 * The picker is a child fragment declared in the layout. Its date and both its limits come
	 * from the view model, so a recreated view shows the dates last chosen.
	 */
	private void initFragmentDateFrom(View view)
	{
		fragmentDateFrom = (FragmentDate) getChildFragmentManager().findFragmentById(R.id.fragmentDateFrom);
		fragmentDateFrom.setDate(getViewModel().dateFrom).setMinDate(getViewModel().dateFrom).setMaxDate(getViewModel().dateTo);
	}

	private void initFragmentDateTo(View view)
	{
		fragmentDateTo = (FragmentDate) getChildFragmentManager().findFragmentById(R.id.fragmentDateTo);
		fragmentDateTo.setDate(getViewModel().dateTo).setMinDate(getViewModel().dateFrom).setMaxDate(getViewModel().dateTo);
	}

	@Override
	public void onDateSet(String tag, Date date)
	{
		// The tag tells which picker reported; any other tag is ignored. Choosing a start makes it
		// the earliest date the end picker offers, and choosing an end makes it the latest date
		// the start picker offers. For example, after day 10 is picked as start, the end picker
		// offers nothing before day 10, so the two choices cannot cross.
		if ("fragmentDateFrom".equals(tag))
		{
			fragmentDateTo.setMinDate(date);
			getViewModel().dateFrom = date;
		}
		else if ("fragmentDateTo".equals(tag))
		{
			fragmentDateFrom.setMaxDate(date);
			getViewModel().dateTo = date;
		}
	}

	private void initOptionFrequencyDaily(View view)
	{
		checkBoxFrequencyDaily = view.findViewById(R.id.checkBoxFrequencyDaily);

		// Shared by the row and the checkbox: selecting daily unchecks weekly and hides the
		// weekday row. Setting the box checked again means a tap on an already checked box cannot
		// clear it. It uses fields set by initOptionFrequencyWeekly, which onViewCreated calls
		// right after this method and before any click can arrive.
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkBoxFrequencyDaily.setChecked(true);
				checkBoxFrequencyWeekly.setChecked(false);
				linearLayoutDaysOfWeek.setVisibility(View.GONE);
			}
		};
		view.findViewById(R.id.linearLayoutFrequencyDaily).setOnClickListener(onClickListener);
		checkBoxFrequencyDaily.setOnClickListener(onClickListener);

		FrameLayout frameLayout = view.findViewById(R.id.frameLayoutFrequencyDaily);
		textViewFrequencyDaily = view.findViewById(R.id.textViewFrequencyDaily);
		textViewFrequencyDaily.setText("1");
		// Choices for every N days; the item at index i shows i + 1.
		final CharSequence arrayFrequencyDays[] = new CharSequence[]
				{
						"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"
				};
		frameLayout.setOnClickListener(new View.OnClickListener()
		{
			// Remembers the last pick so the dialog opens on it. It lives in this listener, so a
			// recreated view starts again at index 0, which matches the text being reset to "1".
			private int checkedItem = 0;

			@Override
			public void onClick(View v)
			{
				// Touching the interval also selects the daily option.
				onClickListener.onClick(v);

				new AlertDialog.Builder(getContext()).setTitle(R.string.tpgal_booking_schedule_every_days_title).setSingleChoiceItems(arrayFrequencyDays, checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// For example, tapping index 4 shows "5", which confirm parses to 5.
						checkedItem = which;
						textViewFrequencyDaily.setText(arrayFrequencyDays[checkedItem]);
						dialog.dismiss();
					}
				}).create().show();
			}
		});
	}

	private void initOptionFrequencyWeekly(View view)
	{
		checkBoxFrequencyWeekly = view.findViewById(R.id.checkBoxFrequencyWeekly);
		linearLayoutDaysOfWeek = view.findViewById(R.id.linearLayoutDaysOfWeek);

		// Mirror of the daily listener: selecting weekly unchecks daily and shows the weekday row.
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkBoxFrequencyDaily.setChecked(false);
				checkBoxFrequencyWeekly.setChecked(true);
				linearLayoutDaysOfWeek.setVisibility(View.VISIBLE);
			}
		};
		view.findViewById(R.id.linearLayoutFrequencyWeekly).setOnClickListener(onClickListener);
		checkBoxFrequencyWeekly.setOnClickListener(onClickListener);

		FrameLayout frameLayout = view.findViewById(R.id.frameLayoutFrequencyWeekly);
		textViewFrequencyWeekly = view.findViewById(R.id.textViewFrequencyWeekly);
		textViewFrequencyWeekly.setText("1");
		// Choices for every N weeks, 1 to 4; the picker dialog works as in the daily option.
		final CharSequence arrayFrequencyWeeks[] = new CharSequence[]
				{
						"1", "2", "3", "4"
				};
		frameLayout.setOnClickListener(new View.OnClickListener()
		{
			private int checkedItem = 0;

			@Override
			public void onClick(View v)
			{
				onClickListener.onClick(v);

				new AlertDialog.Builder(getContext()).setTitle(R.string.tpgal_booking_schedule_every_weeks_title).setSingleChoiceItems(arrayFrequencyWeeks, checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						checkedItem = which;
						textViewFrequencyWeekly.setText(arrayFrequencyWeeks[checkedItem]);
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		View.OnClickListener onDayOfWeekClickListener = new View.OnClickListener()
		{
			// The colors are resolved once, when the listener is built; the check below compares
			// the current text color exactly against colorChecked.
			private int colorChecked = getResources().getColor(R.color.colorPrimary);
			private int colorUnchecked = getResources().getColor(android.R.color.black);

			@Override
			public void onClick(View v)
			{
				if (v instanceof TextView)
				{
					// The tag set below is the day number, 1 for Monday through 7 for Sunday. It
					// is the value stored in daysOfWeekSelected and sent with the request.
					int dayOfWeek = (Integer) v.getTag();
					TextView textView = (TextView) v;
					// A day's text color tells whether it is selected, where primary means
					// selected. The color and daysOfWeekSelected must change together, and a
					// recreated view takes the colors from daysOfWeekSelected (see below).
					if (textView.getCurrentTextColor() == colorChecked)
					{
						textView.setTextColor(colorUnchecked);
						// The Integer cast makes remove take the value itself; on a List an int
						// argument would select removal by position instead.
						getViewModel().daysOfWeekSelected.remove((Integer) dayOfWeek);
					}
					else
					{
						textView.setTextColor(colorChecked);
						getViewModel().daysOfWeekSelected.add(dayOfWeek);
					}
				}
			}
		};

		TextView textViewDayOfWeekMonday = view.findViewById(R.id.textViewDayOfWeekMonday);
		textViewDayOfWeekMonday.setTag(1);
		textViewDayOfWeekMonday.setOnClickListener(onDayOfWeekClickListener);

		TextView textViewDayOfWeekTuesday = view.findViewById(R.id.textViewDayOfWeekTuesday);
		textViewDayOfWeekTuesday.setTag(2);
		textViewDayOfWeekTuesday.setOnClickListener(onDayOfWeekClickListener);

		TextView textViewDayOfWeekWednesday = view.findViewById(R.id.textViewDayOfWeekWednesday);
		textViewDayOfWeekWednesday.setTag(3);
		textViewDayOfWeekWednesday.setOnClickListener(onDayOfWeekClickListener);

		TextView textViewDayOfWeekThursday = view.findViewById(R.id.textViewDayOfWeekThursday);
		textViewDayOfWeekThursday.setTag(4);
		textViewDayOfWeekThursday.setOnClickListener(onDayOfWeekClickListener);

		TextView textViewDayOfWeekFriday = view.findViewById(R.id.textViewDayOfWeekFriday);
		textViewDayOfWeekFriday.setTag(5);
		textViewDayOfWeekFriday.setOnClickListener(onDayOfWeekClickListener);

		TextView textViewDayOfWeekSaturday = view.findViewById(R.id.textViewDayOfWeekSaturday);
		textViewDayOfWeekSaturday.setTag(6);
		textViewDayOfWeekSaturday.setOnClickListener(onDayOfWeekClickListener);

		TextView textViewDayOfWeekSunday = view.findViewById(R.id.textViewDayOfWeekSunday);
		textViewDayOfWeekSunday.setTag(7);
		textViewDayOfWeekSunday.setOnClickListener(onDayOfWeekClickListener);

		// The view model outlives the view, so a recreated view shows again the days it still
		// holds; they are sent on confirm.
		for (TextView textViewDayOfWeek : new TextView[] {textViewDayOfWeekMonday, textViewDayOfWeekTuesday, textViewDayOfWeekWednesday, textViewDayOfWeekThursday, textViewDayOfWeekFriday, textViewDayOfWeekSaturday, textViewDayOfWeekSunday})
		{
			if (getViewModel().daysOfWeekSelected.contains((Integer) textViewDayOfWeek.getTag()))
			{
				textViewDayOfWeek.setTextColor(getResources().getColor(R.color.colorPrimary));
			}
		}
	}

	/**
	 * Called by the results dialog's Accept button. Going back closes this screen once the outcome
	 * has been seen.
	 */
	@Override
	public void onDialogBookingScheduleResultsClose()
	{
		getActivity().onBackPressed();
	}
}

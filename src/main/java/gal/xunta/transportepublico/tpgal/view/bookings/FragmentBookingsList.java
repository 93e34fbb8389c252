/*
 * Shows the signed-in user's bookings between two dates as a paged list, and lets the user open,
 * schedule, survey or cancel each one. On view creation it copies the from date in the arguments
 * into the view model, registers observers on the view model's results, and sets up the two date
 * pickers, the list, the empty and error panels and the new-booking button. With no session token
 * it asks the user to log in; otherwise it requests page 1. Scrolling to the bottom requests later
 * pages, which are appended to the list. A date change, a retry, or the fragment being shown again
 * clears the list, resets paging and reloads from page 1. A cancel confirmed from a row goes to
 * the view model, and the cancel observers update the matching row or show an error.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingCancelResponse;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.bookings.schedule.FragmentBookingSchedule;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.EndlessRecyclerViewScrollListener;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDate;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinder;
import gal.xunta.transportepublico.tpgal.view.survey.FragmentSatisfactionSurvey;
import gal.xunta.transportepublico.tpgal.viewmodel.bookings.ViewModelFragmentBookingsList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentBookingsList extends FragmentSuper<ViewModelFragmentBookingsList> implements FragmentDate.Listener {
    /**
     * Passed to LoginActivity and matched in onActivityResult: RESULT_OK loads page 1, and any
     * other result leaves this screen.
     */
    private static final int REQUEST_CODE_LOGIN_ACTIVITY = 20;

    private FragmentDate fragmentDateFrom;
    private FragmentDate fragmentDateTo;
    private RecyclerView recyclerViewResults;
    private LinearLayout linearLayoutNoResults;
    private LinearLayout linearLayoutError;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    public FragmentBookingsList() {
        super(ViewModelFragmentBookingsList.class, R.layout.tpgal_fragment_bookings_list);
    }

    /**
     * Reuses any existing arguments bundle so other arguments survive, and returns this so the
     * call can be chained after the constructor; onDateSet also calls it to keep the argument in
     * step with the picked from date.
     */
    public FragmentBookingsList setInitDate(Date initDate) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable("initDate", initDate);
        setArguments(arguments);

        return this;
    }

    /**
     * Returns null when there are no arguments or no date was stored, and the view model's own
     * initDate is then left as it is.
     */
    public Date getInitDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable("initDate") : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle();

        Date initDate = getInitDate();
        // This runs on every view creation. onDateSet keeps the argument in step with the from
        // date picked, so a recreated view keeps the user's date, not the one it was opened with.
        if (initDate != null) {
            getViewModel().initDate = initDate;
        }

        observeViewModel();

        // Must run after the argument is copied into the view model above, because the from picker
        // reads its date and the to picker its minimum from getViewModel().initDate.
        initFragmentDateFrom(view);
        initFragmentDateTo(view);
        initRecyclerViewResults(view);
        initLinearLayoutNoResults(view);
        initLinearLayoutError(view);
        initFloatingActionButtonNewBooking(view);

        // Validate user can edit bookings
        if (RepositoryPreferences.getSessionToken() == null) {
            new AlertDialog.Builder(this.getContext())
                .setMessage(R.string.tpgal_bookings_must_login_to_make_bookings)
                .setPositiveButton(R.string.tpgal_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.startActivityForResult(FragmentBookingsList.this, REQUEST_CODE_LOGIN_ACTIVITY);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        getActivity().onBackPressed();
                    }
                })
                .create()
                .show();
        } else if (savedInstanceState == null) { // Skip if isn't from backstack
            showProgressDialog();
            getViewModel().getBookings(1); // Refresh the list
        }

        if (savedInstanceState == null) {
            // Reported only on a fresh creation, not when the view is rebuilt from saved state.
            Metrics.sendCurrentScreen(this, "Mis reservas - Listado de reservas");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posted to the view's queue so the title is set after the current layout pass, each time
        // the fragment starts.
        getView().post(new Runnable() {
            @Override
            public void run() {
                setTitle();
            }
        });
    }

    /**
     * When the fragment is shown again after being hidden, its view is not rebuilt and
     * onViewCreated does not run, so the reload happens here: clear the panels and rows, reset
     * paging, then request page 1.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Return to this fragment
        if (!hidden) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setTitle();
                }
            });

            // Clear previous results and refresh the list
            showProgressDialog();
            hideNoResultsView();
            hideErrorView();
            emptyRecyclerViewResults();
            getViewModel().getBookings(1);
        }

        super.onHiddenChanged(hidden);
    }

    private void observeViewModel() {
        // A null or empty page, or one whose first item has no booking id, counts as no data. The
        // no-results panel appears only if the list is still empty: if pages 1 and 2 gave 10 rows
        // each and page 3 comes back empty, the 20 rows stay visible, but an empty page 1 shows
        // the panel. Non-empty pages are appended, not substituted.
        getViewModel().resultGetBookingsSuccess.observe(getViewLifecycleOwner(), new Observer<List<EntityRemoteBooking>>() {
            @Override
            public void onChanged(List<EntityRemoteBooking> response) {
                if (response == null || response.size() == 0 || response.get(0).getBookingId() == null) {
                    if (recyclerViewResults.getAdapter().getItemCount() == 0) {
                        showNoResultsView();
                    }
                } else {
                    fillRecyclerViewResults(response);
                }

                dismissProgressDialog();
            }
        });
        // Any load failure replaces the list with the error panel, even when earlier pages had
        // loaded; its retry link starts again from page 1.
        getViewModel().resultGetBookingsFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                showErrorView();

                dismissProgressDialog();
            }
        });
        // A null response only dismisses the progress dialog; otherwise the rows with the returned
        // id are marked cancelled in place, with no reload.
        getViewModel().resultCancelBookingSuccess.observe(getViewLifecycleOwner(), new Observer<EntityRemoteBookingCancelResponse>() {
            @Override
            public void onChanged(EntityRemoteBookingCancelResponse cancelResponse) {
                if (cancelResponse != null) {
                    updateBookingStatusToCancelledOnRecyclerViewResults(cancelResponse.getBookingId());
                }

                dismissProgressDialog();
            }
        });
        getViewModel().resultCancelBookingFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                dismissProgressDialog();

                new AlertDialog.Builder(FragmentBookingsList.this.getContext())
                    .setMessage(R.string.tpgal_bookings_cancel_error)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            }
        });
        // A separate failure from the generic cancel error, shown with its own message for
        // cancellations past the limit hour on the day before the trip.
        getViewModel().resultCancelBookingFailureAfterLimitHourTheDayBeforeTheTrip.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                dismissProgressDialog();

                new AlertDialog.Builder(FragmentBookingsList.this.getContext())
                    .setMessage(R.string.tpgal_bookings_cancel_error_after_limit_hour_the_day_before_the_trip)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            }
        });
    }

    private void setTitle() {
        setTitle(R.string.tpgal_bookings);
    }

    /**
     * The adapter starts on an empty ArrayList, which fillRecyclerViewResults and
     * emptyRecyclerViewResults then change in place. Taps on a row, its schedule button or its
     * survey button open another fragment only when the host activity is MainActivity; otherwise
     * they do nothing.
     */
    private void initRecyclerViewResults(@NonNull View view) {
        recyclerViewResults = view.findViewById(R.id.recyclerViewResults);
        // Create a new layout manager associated with the recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewResults.setLayoutManager(linearLayoutManager);
        // Set the list with the booking results and setup the adapter with the list
        recyclerViewResults.setAdapter(new AdapterRecyclerViewGeneric<>(new ViewHolderFactoryBooking(this), new ArrayList<>(), new ViewHolderFactoryBooking.Listener() {
            @Override
            public void onBookingSelected(EntityRemoteBooking booking) {
                if (FragmentBookingsList.this.getActivity() instanceof MainActivity) {
                    ((MainActivity) FragmentBookingsList.this.getActivity()).onChangeFragment(new FragmentBookingDetail().setBooking(booking).setTargetFragment(FragmentBookingsList.this), true);
                }
            }

            @Override
            public void onBookingSchedule(EntityRemoteBooking booking) {
                if (FragmentBookingsList.this.getActivity() instanceof MainActivity) {
                    ((MainActivity) FragmentBookingsList.this.getActivity()).onChangeFragment(new FragmentBookingSchedule().setBooking(booking), true);
                }
            }

            @Override
            public void onBookingSurvey(EntityRemoteBooking booking) {
                if (FragmentBookingsList.this.getActivity() instanceof MainActivity) {
                    ((MainActivity) FragmentBookingsList.this.getActivity()).onChangeFragment(new FragmentSatisfactionSurvey().setBooking(booking), true);
                }
            }
        }));
        // Listen for scroll bottom event to request next page
        recyclerViewResults.addOnScrollListener(
            endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    showProgressDialog();

                    // Requests the page after the one the listener passes in; page 1 is always
                    // requested directly by this fragment, never through this listener.
                    getViewModel().getBookings(page + 1);
                }
            }
        );
    }

    private void initLinearLayoutNoResults(@NonNull View view) {
        this.linearLayoutNoResults = view.findViewById(R.id.linearLayoutNoResults);
    }

    private void initLinearLayoutError(@NonNull View view) {
        linearLayoutError = view.findViewById(R.id.linearLayoutError);
        // Runs the same reset and reload sequence as a date change.
        view.findViewById(R.id.textViewErrorRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear previous results and refresh the list
                showProgressDialog();
                hideNoResultsView();
                hideErrorView();
                emptyRecyclerViewResults();
                getViewModel().getBookings(1);
            }
        });
    }

    private void initFloatingActionButtonNewBooking(@NonNull View view) {
        FloatingActionButton floatingActionButtonNewBooking = view.findViewById(R.id.floatingActionButtonNewBooking);
        floatingActionButtonNewBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onChangeFragment(new FragmentServicesFinder().setMaxSelectableDays(30), true);
                }
            }
        });
    }

    /**
     * Appends to the adapter's list instead of replacing it, so every path that needs a fresh list
     * calls emptyRecyclerViewResults before requesting page 1.
     */
    private void fillRecyclerViewResults(List<EntityRemoteBooking> remoteBookings) {
        // Check the adapter for results to populate it with the response results
        if (recyclerViewResults.getAdapter() instanceof AdapterRecyclerViewGeneric) {
            AdapterRecyclerViewGeneric<EntityRemoteBooking, ?> adapterRecyclerViewGeneric = (AdapterRecyclerViewGeneric) recyclerViewResults.getAdapter();
            adapterRecyclerViewGeneric.getList().addAll(remoteBookings);
            adapterRecyclerViewGeneric.notifyDataSetChanged();
        }
    }

    /**
     * The scroll listener is reset together with the list so that its paging starts over to match
     * the empty list before page 1 is requested again.
     */
    private void emptyRecyclerViewResults() {
        // Check the adapter for results to clear the list
        if (recyclerViewResults.getAdapter() instanceof AdapterRecyclerViewGeneric) {
            AdapterRecyclerViewGeneric<EntityRemoteBooking, ?> adapterRecyclerViewGeneric = (AdapterRecyclerViewGeneric) recyclerViewResults.getAdapter();
            adapterRecyclerViewGeneric.getList().clear();
            adapterRecyclerViewGeneric.notifyDataSetChanged();

            endlessRecyclerViewScrollListener.resetState();
        }
    }

    /**
     * Changes the status of every row whose id equals bookingId, on the entities the adapter
     * already holds, and then redraws the whole list so the row binder hides the cancel and survey
     * buttons for those rows.
     */
    public void updateBookingStatusToCancelledOnRecyclerViewResults(String bookingId) {
        // Check the adapter for results to cancel it
        if (recyclerViewResults.getAdapter() instanceof AdapterRecyclerViewGeneric) {
            AdapterRecyclerViewGeneric<EntityRemoteBooking, ?> adapterRecyclerViewGeneric = (AdapterRecyclerViewGeneric) recyclerViewResults.getAdapter();
            for (EntityRemoteBooking booking : adapterRecyclerViewGeneric.getList()) {
                if (booking.getBookingId().equals(bookingId)) {
                    booking.setStatus(EntityRemoteBooking.STATUS_CANCELLED);
                }
            }
            adapterRecyclerViewGeneric.notifyDataSetChanged();
        }
    }

    /**
     * Each of these four helpers sets all three views, so at most one of list, no-results panel
     * and error panel is visible at a time; hideNoResultsView and hideErrorView have the same
     * effect and both show the list.
     */
    public void showNoResultsView() {
        recyclerViewResults.setVisibility(View.GONE);
        linearLayoutNoResults.setVisibility(View.VISIBLE);
        linearLayoutError.setVisibility(View.GONE);
    }

    public void hideNoResultsView() {
        recyclerViewResults.setVisibility(View.VISIBLE);
        linearLayoutNoResults.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.GONE);
    }

    public void showErrorView() {
        recyclerViewResults.setVisibility(View.GONE);
        linearLayoutNoResults.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.VISIBLE);
    }

    public void hideErrorView() {
        recyclerViewResults.setVisibility(View.VISIBLE);
        linearLayoutNoResults.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.GONE);
    }

    /**
     * Called from a row's cancel button in ViewHolderFactoryBooking. Yes closes the dialog, shows
     * progress and asks the view model to cancel; the outcome arrives through the cancel observers
     * registered in observeViewModel.
     */
    public void showBookingCancelConfirmationDialog(EntityRemoteBooking booking) {
        new AlertDialog.Builder(getContext())
            .setMessage(R.string.tpgal_bookings_cancel_confirmation)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    showProgressDialog();
                    getViewModel().cancelBooking(booking);
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create()
            .show();
    }

    @Override
    public void onDateSet(String tag, Date date) {
        // Avoid from dates conflicts
        if ("fragmentDateFrom".equals(tag)) {
            fragmentDateTo.setMinDate(date);
            getViewModel().initDate = date;
            setInitDate(date);
        } else if ("fragmentDateTo".equals(tag)) {
            fragmentDateFrom.setMaxDate(date);
            getViewModel().endDate = date;
        }

        // Clear previous results and refresh the list
        showProgressDialog();
        hideNoResultsView();
        hideErrorView();
        emptyRecyclerViewResults();
        getViewModel().getBookings(1);
    }

    /**
     * Sets the from picker's date to the view model's initDate and its maximum to endDate; the to
     * picker mirrors this, so both pickers open with the same range the view model will query.
     */
    private void initFragmentDateFrom(View view) {
        fragmentDateFrom = (FragmentDate) getChildFragmentManager().findFragmentById(R.id.fragmentDateFrom);
        fragmentDateFrom.setDate(getViewModel().initDate);
        fragmentDateFrom.setMaxDate(getViewModel().endDate);
    }

    private void initFragmentDateTo(View view) {
        fragmentDateTo = (FragmentDate) getChildFragmentManager().findFragmentById(R.id.fragmentDateTo);
        fragmentDateTo.setDate(getViewModel().endDate);
        fragmentDateTo.setMinDate(getViewModel().initDate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the login request started from the dialog in onViewCreated is handled here; every
        // other request code goes straight to the superclass.
        if (requestCode == REQUEST_CODE_LOGIN_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                showProgressDialog();
                getViewModel().getBookings(1); // Refresh the list
            } else {
                //Close the fragment
                getActivity().onBackPressed();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }
}

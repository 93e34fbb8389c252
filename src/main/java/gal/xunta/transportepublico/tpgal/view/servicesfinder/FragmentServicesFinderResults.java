/*
 * Shows the services found between two bus stops on a chosen day and lets the user step the day,
 * swap direction, filter and sort the list, open a service's detail or book it. Search parameters
 * arrive in the argument bundle built by newInstance and are copied into fields. The day and
 * direction controls change those fields before calling search again. Results come back through
 * the view model's resultSearch LiveData, whose observer treats null as an error and otherwise
 * either builds a new adapter or appends to the current one. A null adapter marks that the next
 * value starts a fresh list, so every control clears it before searching. The info and filter
 * buttons belong to the host activity and are shown, wired and released as this fragment shows,
 * hides and loses its view.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceFilter;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceType;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteOperator;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingNew;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.EndlessRecyclerViewScrollListener;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDialogAlert;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.view.servicedetail.FragmentServiceDetail;
import gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder.ViewModelFragmentServicesFinderResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements the filter dialog's listener, so FragmentDialogServicesResultsFilter reports the
 * chosen filter back through onFilterSelected.
 */
public class FragmentServicesFinderResults extends FragmentSuper<ViewModelFragmentServicesFinderResults> implements FragmentDialogServicesResultsFilter.Listener
{
    /**
     * Ties the login activity's result back to onActivityResult, which acts on this code alone.
     */
    private static final int REQUEST_CODE_LOGIN_ACTIVITY = 20;

    private EntityTransferType transferType;
    private EntityRemoteBusStop origin;
    private EntityRemoteBusStop destination;
    /**
     * The day being shown; the day buttons replace it, and it is passed to search, the view holder
     * factory, the detail screen and booking.
     */
    private Date date;
    /**
     * The day the view was opened with; an empty result on this same day shows the plain
     * no-results panel, and on any other day the no-results-for-date panel.
     */
    private Date originalDate;
    private EntityRemoteOperator operator;
    private EntityServiceType serviceType;
    private ImageButton imageButtonInfo;
    private ImageButton imageButtonFilter;
    private LinearLayout linearLayoutNoResults;
    private LinearLayout linearLayoutError;
    private TextView textViewResultsNumber;
    private TextView textViewDatePrevious;
    private TextView textViewDate;
    private TextView textViewDateNext;
    private LinearLayout linearLayoutResults;
    private LinearLayout linearLayoutNoResultsFilter;
    private LinearLayout linearLayoutNoResultsDate;
    private RecyclerView recyclerViewResults;
    /**
     * Requests the next page as the list scrolls; it is detached from this view's list when the
     * filter button first creates a filter.
     */
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    /**
     * Packs each search parameter into the argument bundle under fixed keys that onViewCreated
     * reads back; putSerializable requires every value to be Serializable.
     */
    public static FragmentServicesFinderResults newInstance(EntityTransferType transferType, EntityRemoteBusStop origin, EntityRemoteBusStop destination, Date date, EntityRemoteOperator operator, EntityServiceType serviceType)
    {
        FragmentServicesFinderResults fragment = new FragmentServicesFinderResults();
        Bundle arguments = new Bundle();
        arguments.putSerializable("transferType", transferType);
        arguments.putSerializable("origin", origin);
        arguments.putSerializable("destination", destination);
        arguments.putSerializable("date", date);
        arguments.putSerializable("operator", operator);
        arguments.putSerializable("serviceType", serviceType);
        fragment.setArguments(arguments);
        return fragment;
    }

    public FragmentServicesFinderResults()
    {
        super(ViewModelFragmentServicesFinderResults.class, R.layout.tpgal_fragment_services_finder_results);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.tpgal_services_finder_results_title);
        // Arguments are reread on each new view, so a swapped direction or a changed day from an
        // earlier view is not kept; the search restarts from the values given to newInstance.
        transferType = (EntityTransferType)getArguments().getSerializable("transferType");
        origin = (EntityRemoteBusStop)getArguments().getSerializable("origin");
        destination = (EntityRemoteBusStop)getArguments().getSerializable("destination");
        date = (Date)getArguments().getSerializable("date");
        originalDate = date;
        operator = (EntityRemoteOperator)getArguments().getSerializable("operator");
        serviceType = (EntityServiceType)getArguments().getSerializable("serviceType");
        observeViewModel();

        // The two buttons are looked up in the activity's layout, not in this view, and only when
        // the host is MainActivity; under any other host the fields stay null, which the later
        // null checks allow for.
        if (getActivity() instanceof MainActivity)
        {
            imageButtonInfo = getActivity().findViewById(R.id.imageButtonInfoTpgal);
            imageButtonInfo.setVisibility(View.VISIBLE);
            setImageButtonInfoOnClickListener();

            imageButtonFilter = getActivity().findViewById(R.id.imageButtonFilterTpgal);
            imageButtonFilter.setVisibility(View.VISIBLE);
            setImageButtonFilterOnClickListener();
        }

        linearLayoutNoResults = view.findViewById(R.id.linearLayoutNoResults);
        TextView textViewNoResultsRetry = view.findViewById(R.id.textViewNoResultsRetry);
        textViewNoResultsRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry on the no-results panel goes back to the previous screen instead of
                // searching again.
                getActivity().onBackPressed();
            }
        });

        linearLayoutError = view.findViewById(R.id.linearLayoutError);
        TextView textViewErrorRetry = view.findViewById(R.id.textViewErrorRetry);
        textViewErrorRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProgressDialog();
                // The adapter is already null here, because an error result clears it, so the
                // retried page replaces the list, and paging starts again after it.
                endlessRecyclerViewScrollListener.resetState();
                // With a filter, page one is requested with a page size of zero, the same request
                // the filter button makes, while without one the normal ten-result page is used.
                if (getViewModel().filter == null)
                {
                    search(1);
                }
                else
                {
                    search(1, 0);
                }
            }
        });

        // The count header stays hidden until a non-empty first page arrives and writes it.
        textViewResultsNumber = view.findViewById(R.id.textViewResultsNumber);
        textViewResultsNumber.setVisibility(View.GONE);

        TextView textViewSearchReturnTrip = view.findViewById(R.id.textViewSearchReturnTrip);
        textViewSearchReturnTrip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProgressDialog();
                // Swapping the two stops searches the return trip from page one; the count is
                // hidden because it names the stops in their old order until the new first page
                // rewrites it.
                EntityRemoteBusStop temp = origin;
                origin = destination;
                destination = temp;
                textViewResultsNumber.setVisibility(View.GONE);
                recyclerViewResults.setAdapter(null);
                endlessRecyclerViewScrollListener.resetState();
                if (getViewModel().filter == null)
                {
                    search(1);
                }
                else
                {
                    search(1, 0);
                }
            }
        });

        textViewDatePrevious = view.findViewById(R.id.textViewDatePrevious);
        textViewDatePrevious.setText("< " + ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.addDays(date, -1)));
        textViewDatePrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Days are compared through their formatted day strings, so the time of day is
                // ignored; moving back is refused only when the shown day is today.
                if (ExtensionDate.toDaySlashMonthSlashYear(FragmentServicesFinderResults.this.date).equals(ExtensionDate.toDaySlashMonthSlashYear(new Date())))
                {
                    new FragmentDialogAlert().cancelable()
                            .title(getString(R.string.tpgal_generic_information))
                            .message(getString(R.string.tpgal_services_finder_results_not_allowed_dates_before_today))
                            .positiveButton(getString(R.string.tpgal_generic_accept))
                            .show(getChildFragmentManager(), null);
                }
                else
                {
                    showProgressDialog();
                    // For a shown day D, the labels become "< D-2", "D-1" and "D >", then the list
                    // is cleared and page one of D-1 is requested.
                    date = ExtensionDate.removeHour(FragmentServicesFinderResults.this.date);
                    date = ExtensionDate.addDays(date, -1);
                    textViewDatePrevious.setText("< " + ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.addDays(date, -1)));
                    textViewDate.setText(ExtensionDate.toDaySlashMonthSlashYear(date));
                    textViewDateNext.setText(ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.addDays(date, 1)) + " >");
                    textViewResultsNumber.setVisibility(View.GONE);
                    recyclerViewResults.setAdapter(null);
                    endlessRecyclerViewScrollListener.resetState();
                    if (getViewModel().filter == null)
                    {
                        search(1);
                    }
                    else
                    {
                        search(1, 0);
                    }
                }
            }
        });

        textViewDate = view.findViewById(R.id.textViewDate);
        textViewDate.setText(ExtensionDate.toDaySlashMonthSlashYear(date));

        textViewDateNext = view.findViewById(R.id.textViewDateNext);
        textViewDateNext.setText(ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.addDays(date, 1)) + " >");
        textViewDateNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Moving forward has no limit; from day D the labels become "< D", "D+1" and "D+2
                // >", and page one of D+1 is requested.
                showProgressDialog();
                date = ExtensionDate.removeHour(FragmentServicesFinderResults.this.date);
                date = ExtensionDate.addDays(date, 1);
                textViewDatePrevious.setText("< " + ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.addDays(date, -1)));
                textViewDate.setText(ExtensionDate.toDaySlashMonthSlashYear(date));
                textViewDateNext.setText(ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.addDays(date, 1)) + " >");
                textViewResultsNumber.setVisibility(View.GONE);
                recyclerViewResults.setAdapter(null);
                endlessRecyclerViewScrollListener.resetState();
                if (getViewModel().filter == null)
                {
                    search(1);
                }
                else
                {
                    search(1, 0);
                }
            }
        });

        linearLayoutResults = view.findViewById(R.id.linearLayoutResults);
        linearLayoutNoResultsFilter = view.findViewById(R.id.linearLayoutNoResultsFilter);
        linearLayoutNoResultsDate = view.findViewById(R.id.linearLayoutNoResultsDate);
        recyclerViewResults = view.findViewById(R.id.recyclerViewResults);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewResults.setLayoutManager(layoutManager);

        // Each further page asks for ten results; the page number the listener reports is raised
        // by one before it is passed to search.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                showProgressDialog();
                search(page + 1);
            }
        };
        recyclerViewResults.addOnScrollListener(endlessRecyclerViewScrollListener);

        // Page one is always searched on a new view, even when the view model already holds a
        // list; the observer skips that older list.
        showProgressDialog();
        search(1);

        // Screen metrics are sent only when the fragment is created fresh, not when its view is
        // rebuilt from saved state.
        if (savedInstanceState == null)
        {
            Metrics.sendCurrentScreen(this, "Planifica tu viaje - Resultados de búsqueda");
        }
    }

    private void observeViewModel()
    {
        // The view model hands a new view the list of the previous one, while the new view
        // searches its first page again: that list is skipped, or the page would be appended to it.
        final List<EntityRemoteService> previousServices = getViewModel().resultSearch.getValue();
        getViewModel().resultSearch.observe(getViewLifecycleOwner(), new Observer<List<EntityRemoteService>>()
        {
            @Override
            public void onChanged(@Nullable final List<EntityRemoteService> services)
            {
                // The check is by identity, not equality, so the new copies posted by
                // onFilterSelected always get through.
                if (services != null && services == previousServices)
                {
                    return;
                }
                // Any delivered value ends the loading dialog that was shown before each search.
                dismissProgressDialog();
                if (services == null)
                {
                    // A null value shows the error panel, and the adapter is dropped so that a
                    // retried search rebuilds the list.
                    linearLayoutError.setVisibility(View.VISIBLE);
                    linearLayoutResults.setVisibility(View.GONE);
                    recyclerViewResults.setAdapter(null);
                }
                else
                {
                    linearLayoutError.setVisibility(View.GONE);
                    linearLayoutResults.setVisibility(View.VISIBLE);
                    // No adapter means this value is a first page or a refiltered copy, so the
                    // list is built from scratch; otherwise it is a further page.
                    if (recyclerViewResults.getAdapter() == null)
                    {
                        if (services.size() == 0)
                        {
                            linearLayoutNoResultsFilter.setVisibility(View.GONE);
                            // With no services, the panel depends on the day: on the first
                            // searched day the plain no-results panel replaces the results area,
                            // and on another day the results area stays visible with the
                            // no-results-for-date panel shown.
                            if (ExtensionDate.toDaySlashMonthSlashYear(date).equals(ExtensionDate.toDaySlashMonthSlashYear(originalDate)))
                            {
                                linearLayoutNoResults.setVisibility(View.VISIBLE);
                                linearLayoutResults.setVisibility(View.GONE);
                            }
                            else
                            {
                                linearLayoutNoResultsDate.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutNoResultsDate.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                            // The number comes from the view model's totalResultsNumber rather
                            // than from the list, so it does not reflect the filter.
                            textViewResultsNumber.setText(String.format(getString(R.string.tpgal_services_finder_results_number), getViewModel().totalResultsNumber, origin.getText(), destination.getText()));
                            textViewResultsNumber.setVisibility(View.VISIBLE);
                            List<EntityRemoteService> filteredServices = filterServices(getViewModel().filter, services);
                            // When a filter removes every service no adapter is set, so the next
                            // value still takes this first-page branch.
                            if (getViewModel().filter != null && filteredServices.size() == 0)
                            {
                                linearLayoutNoResultsFilter.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                linearLayoutNoResultsFilter.setVisibility(View.GONE);
                                // The adapter holds the filtered, sorted list; the day given to
                                // the view holder factory is the day shown when the adapter was
                                // built.
                                recyclerViewResults.setAdapter(new AdapterRecyclerViewGeneric<>(new ViewHolderFactoryService(date), filteredServices, new ViewHolderFactoryService.Listener()
                                {
                                    @Override
                                    public void onServiceSelected(EntityRemoteService service)
                                    {
                                        // Navigation happens only under MainActivity; under
                                        // another host the tap does nothing.
                                        if (getActivity() instanceof MainActivity)
                                        {
                                            ((MainActivity)getActivity()).onChangeFragment(FragmentServiceDetail.newInstance(service, date), true);
                                        }
                                    }

                                    @Override
                                    public void onBookThisService(EntityRemoteService service)
                                    {
                                        // A missing session token means no login: the dialog
                                        // starts the login activity with the service attached, so
                                        // onActivityResult can open the booking after a successful
                                        // login.
                                        if (RepositoryPreferences.getSessionToken() == null)
                                        {
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage(R.string.tpgal_bookings_must_login_to_make_bookings)
                                                    .setPositiveButton(R.string.tpgal_login, new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            LoginActivity.startActivityForResult(FragmentServicesFinderResults.this, REQUEST_CODE_LOGIN_ACTIVITY, service);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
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
                                            if (getActivity() instanceof MainActivity)
                                            {
                                                ((MainActivity)getActivity()).onChangeFragment(new FragmentBookingNew().setService(service).setDate(date), true);
                                            }
                                        }
                                    }
                                }));
                            }
                        }
                    }
                    else
                    {
                        // Later pages are appended to the adapter's list as they arrive, without
                        // passing through filterServices.
                        AdapterRecyclerViewGeneric adapter = (AdapterRecyclerViewGeneric)recyclerViewResults.getAdapter();
                        adapter.getList().addAll(services);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void search(int page)
    {
        // Ten results per page for normal paging.
        search(page, 10);
    }

    private void search(int page, int pageSize)
    {
        // The current field values are read on each call, so a swap or a change of day applies to
        // every later search, including pages loaded by scrolling.
        getViewModel().search(transferType, origin, destination, date, operator, serviceType, page, pageSize);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Posting to the view's queue sets the title after the work already queued on the main
        // thread, rather than during onStart itself.
        getView().post(new Runnable()
        {
            @Override
            public void run()
            {
                setTitle(R.string.tpgal_services_finder_results_title);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (!hidden)
        {
            getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    setTitle(R.string.tpgal_services_finder_results_title);
                }
            });
        }

        // The buttons are shared views of the activity, so when this fragment is hidden they are
        // hidden and their click listeners dropped; showing it again attaches new listeners bound
        // to this fragment.
        if (imageButtonInfo != null)
        {
            imageButtonInfo.setVisibility(hidden ? View.GONE : View.VISIBLE);
            if (!hidden)
            {
                setImageButtonInfoOnClickListener();
            }
            else
            {
                imageButtonInfo.setOnClickListener(null);
            }
        }

        if (imageButtonFilter != null)
        {
            imageButtonFilter.setVisibility(hidden ? View.GONE : View.VISIBLE);
            if (!hidden)
            {
                setImageButtonFilterOnClickListener();
            }
            else
            {
                imageButtonFilter.setOnClickListener(null);
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView()
    {
        // The buttons outlive this view in the activity, so they are hidden and released here.
        if (imageButtonInfo != null)
        {
            imageButtonInfo.setVisibility(View.GONE);
            imageButtonInfo.setOnClickListener(null);
        }

        if (imageButtonFilter != null)
        {
            imageButtonFilter.setVisibility(View.GONE);
            imageButtonFilter.setOnClickListener(null);
        }

        super.onDestroyView();
    }

    private void setImageButtonInfoOnClickListener()
    {
        imageButtonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new FragmentDialogAlert().cancelable()
                        .title(getString(R.string.tpgal_generic_information))
                        .message(getString(R.string.tpgal_services_finder_results_legend))
                        .positiveButton(getString(R.string.tpgal_generic_accept))
                        .show(getChildFragmentManager(), null);
            }
        });
    }

    private void setImageButtonFilterOnClickListener()
    {
        imageButtonFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the first press creates a default filter for the transfer type; it detaches
                // paging, clears the list and asks for page one with a page size of zero.
                if (getViewModel().filter == null)
                {
                    showProgressDialog();
                    getViewModel().filter = new EntityServiceFilter(transferType);
                    recyclerViewResults.clearOnScrollListeners();
                    recyclerViewResults.setAdapter(null);
                    search(1, 0);
                }
                // The dialog opens on every press with the view model's current filter and reports
                // back through onFilterSelected.
                FragmentDialogServicesResultsFilter.newInstance(getViewModel().filter).show(getChildFragmentManager(), null);
            }
        });
    }

    @Override
    public void onFilterSelected(EntityServiceFilter filter)
    {
        getViewModel().filter = filter;
        // The icon is filled when any setting differs from its default: not ordered by departure
        // time, a non-empty stop name, a start other than "00:00" or an end other than "24:00".
        if (!filter.isOrderByDepartureTime() || filter.getFilterByStopName().length() != 0 || !filter.getFilterByFromTime().equals("00:00") || !filter.getFilterByToTime().equals("24:00"))
        {
            imageButtonFilter.setImageResource(R.drawable.tpgal_filter_fill);
        }
        else
        {
            imageButtonFilter.setImageResource(R.drawable.tpgal_filter);
        }
        // Clearing the adapter and posting a copy of the current results sends them through the
        // observer's first-page branch, which filters and sorts again; the copy is a new object,
        // so the observer's identity check does not skip it.
        recyclerViewResults.setAdapter(null);
        if (getViewModel().resultSearch.getValue() != null)
        {
            getViewModel().resultSearch.postValue(new ArrayList<>(getViewModel().resultSearch.getValue()));
        }
        else
        {
            // After an error there is no list, so an empty one is posted; the observer then hides
            // the error panel and shows a no-results panel.
            getViewModel().resultSearch.postValue(new ArrayList<EntityRemoteService>());
        }
    }

    private List<EntityRemoteService> filterServices(final EntityServiceFilter filter, List<EntityRemoteService> services)
    {
        // Without a filter the same list object is returned, neither filtered nor sorted.
        if (filter == null)
        {
            return services;
        }
        List<EntityRemoteService> filteredServices = new ArrayList<>();
        for (EntityRemoteService service : services)
        {
            EntityRemoteService filtered = service;
            // A blank stop name filters nothing; otherwise a service stays if either its origin or
            // its destination stop contains the text, which is passed untrimmed.
            if (filter.getFilterByStopName() != null && !filter.getFilterByStopName().trim().isEmpty())
            {
                if (!EntityRemoteService.originBusStopContainsText(filtered, filter.getFilterByStopName()) && !EntityRemoteService.destinationBusStopContainsText(filtered, filter.getFilterByStopName()))
                {
                    filtered = null;
                }
            }
            if (filtered != null)
            {
                if (filtered.getOrigin() != null && filtered.getOrigin().getTime() != null && filter.getFilterByFromTime() != null && filter.getFilterByToTime() != null)
                {
                    // Times are compared as strings, with both bounds included. For example,
                    // with a range of "08:00" to "10:00", departures at "08:00", "08:05" and
                    // "10:00" are kept, so the default range drops nothing. A service with no
                    // origin time skips this check and stays.
                    if (!(filtered.getOrigin().getTime().compareTo(filter.getFilterByFromTime()) >= 0 && filtered.getOrigin().getTime().compareTo(filter.getFilterByToTime()) <= 0))
                    {
                        filtered = null;
                    }
                }
            }
            if (filtered != null)
            {
                filteredServices.add(filtered);
            }
        }
        // Sorting works on this new list, so the list passed in keeps its order.
        services = filteredServices;

        // Ordering by origin or destination stop compares names ignoring case; when either side
        // lacks a stop name, or neither stop ordering is chosen, the pair counts as equal, and
        // since Collections.sort is stable those services keep their incoming order.
        Collections.sort(services, new Comparator<EntityRemoteService>()
        {
            @Override
            public int compare(EntityRemoteService lhs, EntityRemoteService rhs)
            {
                if (filter.isOrderByOriginStop())
                {
                    if (lhs.getOrigin() != null && lhs.getOrigin().getBusstop() != null && rhs.getOrigin() != null && rhs.getOrigin().getBusstop() != null)
                    {
                        return lhs.getOrigin().getBusstop().compareToIgnoreCase(rhs.getOrigin().getBusstop());
                    }
                }
                else if (filter.isOrderByDestinationStop())
                {
                    if (lhs.getDestination() != null && lhs.getDestination().getBusstop() != null && rhs.getDestination() != null && rhs.getDestination().getBusstop() != null)
                    {
                        return lhs.getDestination().getBusstop().compareToIgnoreCase(rhs.getDestination().getBusstop());
                    }
                }
                return 0;
            }
        });

        return services;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the login started from the booking dialog is handled; on success the service sent
        // with that login is read back from the result, and its booking screen opens for the shown
        // day.
        if (requestCode == REQUEST_CODE_LOGIN_ACTIVITY)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (getActivity() instanceof MainActivity)
                {
                    ((MainActivity)getActivity()).onChangeFragment(new FragmentBookingNew().setService((EntityRemoteService)LoginActivity.getParam(data)).setDate(date), true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the details of one planned trip, either direct or with one transfer, and lets the user
 * pick a different origin or destination stop or start a booking. newInstance puts the service and
 * date into the arguments, and onViewCreated copies them into the view model on first creation,
 * sets up the views and the activity's toolbar buttons, and requests the detail. The view model
 * reports results through two LiveData fields observed in observeViewModel, and both paths end in
 * setServiceDetail, which rebuilds the list of stops, ellipses and the transfer wait interval. A
 * tapped stop opens FragmentDialogSelectBusStopAs, whose choice returns through
 * onSelectedBusStopAs as a new view model request. The service and date are kept in the view
 * model, so a recreated view does not read the arguments again.
 */
package gal.xunta.transportepublico.tpgal.view.servicedetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServiceDetail;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingNew;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewMultipleGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDialogAlert;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.view.warning.DialogLineWarnings;
import gal.xunta.transportepublico.tpgal.viewmodel.servicedetail.ViewModelFragmentServiceDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for one service on one date. It listens to FragmentDialogSelectBusStopAs for the user's
 * new origin or destination stop, and to FragmentDialogAlert for the alerts it shows.
 */
public class FragmentServiceDetail extends
        FragmentSuper<ViewModelFragmentServiceDetail>
        implements FragmentDialogSelectBusStopAs.Listener,
        FragmentDialogAlert.Listener {

    /**
     * Sent with the login request from the booking button and checked again in onActivityResult,
     * so that a successful login goes on to the booking screen.
     */
    private static final int REQUEST_CODE_LOGIN_ACTIVITY = 20;

    /**
     * This button and the map button are looked up in the activity's layout, not the fragment's.
     * They stay null unless the host is MainActivity, which is why every later use checks for
     * null.
     */
    private ImageButton imageButtonInfo;
    private ImageButton imageButtonMap;

    private LinearLayout linearLayoutServiceInformation;
    private ImageView imageViewWarnings;
    private TextView textViewLineName;
    private TextView textViewLineDetail;
    private TextView textViewOperator;
    private ImageView imageViewChevron;
    private TextView textViewTransferLineName;
    private TextView textViewTransferLineDetail;
    private TextView textViewTransferOperator;
    private LinearLayout linearLayoutError;
    private RecyclerView recyclerViewStops;

    private FloatingActionButton floatingActionButtonNewBooking;

    /**
     * Both values go into the arguments as Serializable extras under the keys "service" and
     * "date". onViewCreated reads them back with those same keys, so the keys must match.
     */
    public static FragmentServiceDetail newInstance(
            EntityRemoteService service,
            Date date
    ) {
        FragmentServiceDetail fragment = new FragmentServiceDetail();
        Bundle arguments = new Bundle();
        arguments.putSerializable("service", service);
        arguments.putSerializable("date", date);
        fragment.setArguments(arguments);
        return fragment;
    }

    public FragmentServiceDetail() {
        super(ViewModelFragmentServiceDetail.class,
                R.layout.tpgal_fragment_service_detail);
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        // The observers are registered before the first getDetail call further down, so the first
        // result reaches observeViewModel's callbacks.
        super.onViewCreated(view, savedInstanceState);

        observeViewModel();

        setTitle(R.string.detailroutetitle);

        // The arguments are read only on first creation. After a recreation the view model already
        // holds the service and date, and they may include an origin or destination changed by
        // onSelectedBusStopAs, so reading the arguments again would undo that change.
        if (savedInstanceState == null) {
            // The view model gets a new EntityRemoteService built from the argument. setOrigin and
            // setDestination are later called on this object, not on the deserialized argument.
            getViewModel().service =
                    new EntityRemoteService((EntityRemoteService) getArguments()
                            .getSerializable("service"));
            getViewModel().date = (Date) getArguments().getSerializable("date");
        }

        // The info and map buttons are only looked up and shown under MainActivity. Under any
        // other host both fields stay null and the toolbar code below is skipped.
        if (getActivity() instanceof MainActivity) {

            imageButtonInfo = getActivity().findViewById(
                    R.id.imageButtonInfoTpgal
            );

            imageButtonInfo.setVisibility(View.VISIBLE);

            setImageButtonInfoOnClickListener();

            imageButtonMap = getActivity()
                    .findViewById(
                            R.id.imageButtonMapTpgal
                    );

            imageButtonMap.setVisibility(View.VISIBLE);

            // Passes the current detail value to the map screen. That value can still be null if
            // the request has not finished or has failed.
            imageButtonMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).onChangeFragment(
                                FragmentServiceDetailMap.newInstance(
                                        getViewModel().resultGetDetail.getValue(),
                                        getViewModel().service
                                ),
                                true
                        );
                    }
                }
            });
        }

        linearLayoutServiceInformation =
                view.findViewById(R.id.linearLayoutServiceInformation);

        imageViewWarnings =
                view.findViewById(R.id.imageViewWarnings);

        textViewLineName =
                view.findViewById(R.id.textViewLineName);

        textViewLineDetail =
                view.findViewById(R.id.textViewLineDetail);

        textViewOperator =
                view.findViewById(R.id.textViewOperator);

        imageViewChevron =
                view.findViewById(R.id.imageViewChevron);

        textViewTransferLineName =
                view.findViewById(R.id.textViewTransferLineName);

        textViewTransferLineDetail =
                view.findViewById(R.id.textViewTransferLineDetail);

        textViewTransferOperator =
                view.findViewById(R.id.textViewTransferOperator);

        // Initial visibility: a transfer service shows the chevron and the second line's name,
        // while a direct service shows its own frequency line. The operator rows start from the
        // layout's default visibility, which the toggle below reads.
        if (getViewModel().service.hasTransfer()) {
            imageViewChevron.setVisibility(View.VISIBLE);
            textViewTransferLineName.setVisibility(View.VISIBLE);
        } else {
            textViewLineDetail.setVisibility(View.VISIBLE);
        }

        // Tapping the information block expands or collapses the extra rows. The operator text's
        // visibility is the only state this uses. With a transfer, four rows flip together;
        // without one, only the operator row changes, because the frequency row is already visible
        // from the branch above.
        linearLayoutServiceInformation.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getViewModel().service.hasTransfer()) {
                            if (textViewOperator.getVisibility() ==
                                    View.GONE) {
                                textViewLineDetail.setVisibility(
                                        View.VISIBLE);
                                textViewOperator.setVisibility(
                                        View.VISIBLE);
                                textViewTransferLineDetail.setVisibility(
                                        View.VISIBLE);
                                textViewTransferOperator.setVisibility(
                                        View.VISIBLE);
                            } else {
                                textViewLineDetail.setVisibility(
                                        View.GONE);
                                textViewOperator.setVisibility(
                                        View.GONE);
                                textViewTransferLineDetail.setVisibility(
                                        View.GONE);
                                textViewTransferOperator.setVisibility(
                                        View.GONE);
                            }
                        } else {
                            if (textViewOperator.getVisibility() ==
                                    View.GONE) {
                                textViewOperator.setVisibility(
                                        View.VISIBLE);
                            } else {
                                textViewOperator.setVisibility(
                                        View.GONE);
                            }
                        }
                    }
                }
        );

        linearLayoutError =
                view.findViewById(R.id.linearLayoutError);

        TextView textViewErrorRetry = view.findViewById(R.id.textViewErrorRetry);

        // Retry sends the same request again. The progress dialog is closed by the resultGetDetail
        // observer, whether the new result succeeds or fails.
        textViewErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentServiceDetail.this.showProgressDialog();
                getViewModel().getDetail(getViewModel().service);
            }
        });

        recyclerViewStops =
                view.findViewById(R.id.recyclerViewStops);

        recyclerViewStops.setLayoutManager(new LinearLayoutManager(
                getActivity()
        ));

        floatingActionButtonNewBooking =
                view.findViewById(R.id.floatingActionButtonNewBooking);

        // The booking button is shown only for a date after today when at least one end of either
        // leg is on demand. setServiceDetail repeats this check, because a new origin or
        // destination can change the on-demand test.
        floatingActionButtonNewBooking.setVisibility(
                (
                        ExtensionDate.isAfterToday(getViewModel().date) &&
                                (
                                        getViewModel().service.isOriginOrDestinationOnDemand() ||
                                                getViewModel().service.isTransferOriginOrDestinationOnDemand()
                                )
                ) ?
                        View.VISIBLE :
                        View.GONE
        );

        // Checks run in order: first a session is needed, then the date must pass the 30-day test,
        // and only then does the booking screen open. Without a session token, the dialog offers
        // to start LoginActivity for a result, and onActivityResult carries on from there.
        floatingActionButtonNewBooking.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RepositoryPreferences.getSessionToken() == null) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.tpgal_bookings_must_login_to_make_bookings)
                                    .setPositiveButton(R.string.tpgal_login, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoginActivity.startActivityForResult(
                                                    FragmentServiceDetail.this,
                                                    FragmentServiceDetail.REQUEST_CODE_LOGIN_ACTIVITY
                                            );
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if (!ExtensionDate.isBeforeThisDays(getViewModel().date, 30)) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.tpgal_service_detail_booking_unavailable_by_date)
                                    .setPositiveButton(R.string.tpgal_generic_accept, null)
                                    .create()
                                    .show();
                        } else if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).onChangeFragment(
                                    new FragmentBookingNew()
                                            .setService(getViewModel().service)
                                            .setDate(getViewModel().date),
                                    true
                            );
                        }
                    }

                }
        );

        // On first creation only: the initial detail request and the screen metric. After a
        // recreation, the LiveData observer delivers the last result again, so no new request is
        // needed.
        if (savedInstanceState == null) {
            showProgressDialog();
            getViewModel().getDetail(getViewModel().service);

            Metrics.sendCurrentScreen(
                    this,
                    "Planifica tu viaje - Detalle del trayecto"
            );
        }
    }

    /**
     * Both observers use the view's lifecycle owner, so they are removed in onDestroyView and
     * added again on the next onViewCreated. Each callback closes the progress dialog first,
     * because every request path opens it before calling the view model.
     */
    private void observeViewModel() {
        getViewModel().resultGetDetail.observe(
                getViewLifecycleOwner(),
                new Observer<EntityRemoteServiceDetail>() {
                    @Override
                    public void onChanged(EntityRemoteServiceDetail serviceDetail) {
                        dismissProgressDialog();
                        // A null detail means the request failed. The list is cleared and the
                        // error panel with its retry link is shown; setServiceDetail hides that
                        // panel again on success.
                        if (serviceDetail != null) {
                            setServiceDetail(serviceDetail);
                        } else {
                            recyclerViewStops.setAdapter(null);
                            linearLayoutError.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );

        getViewModel().resultChangeOriginOrDestination.observe(
                getViewLifecycleOwner(),
                new Observer<ViewModelFragmentServiceDetail.ResultChangeOriginOrDestination>() {
                    @Override
                    public void onChanged(ViewModelFragmentServiceDetail
                                                  .ResultChangeOriginOrDestination resultChangeOriginOrDestination) {
                        dismissProgressDialog();
                        // A null result is ignored. A result with a detail means the new stop pair
                        // is valid, so the service takes the new origin and destination before the
                        // list is rebuilt, because setServiceDetail types the stops against that
                        // service. A result without a detail leaves the service unchanged and
                        // shows an alert that names both requested stops.
                        if (resultChangeOriginOrDestination != null) {
                            if (resultChangeOriginOrDestination.getServiceDetail() != null) {
                                getViewModel().service.setOrigin(resultChangeOriginOrDestination.getOrigin());
                                getViewModel().service.setDestination(resultChangeOriginOrDestination.getDestination());
                                setServiceDetail(resultChangeOriginOrDestination.getServiceDetail());
                            } else {
                                new FragmentDialogAlert()
                                        .cancelable()
                                        .message(String.format(
                                                FragmentServiceDetail.this.getString(R.string.tpgal_service_detail_select_bus_stop_as_error),
                                                resultChangeOriginOrDestination.getOrigin().getBusstop(),
                                                resultChangeOriginOrDestination.getDestination().getBusstop()
                                        ))
                                        .positiveButton(getString(R.string.tpgal_service_detail_select_bus_stop_as_error_close))
                                        .show(getChildFragmentManager(), "FragmentDialogAlertSelectBusStopAsError");
                            }
                        }
                    }
                }
        );
    }

    /**
     * Marks a stop as ORIGIN, DESTINATION or ANOTHER by comparing its bus stop id with the given
     * service's ends. Origin is checked first, so a stop whose id matches both ends becomes
     * ORIGIN. This changes the stop object inside the detail.
     */
    private void setTypeInBusStopDetail(EntityRemoteServiceDetail.BusStopDetail
                                                busStopDetail, EntityRemoteService service) {
        if (busStopDetail.getBusStopId() == service.getOrigin().getBusStopId()) {
            busStopDetail.setType(EntityRemoteService.BusStop.Type.ORIGIN);
        } else if (busStopDetail.getBusStopId() == service.getDestination().getBusStopId()) {
            busStopDetail.setType(EntityRemoteService.BusStop.Type.DESTINATION);
        } else {
            busStopDetail.setType(EntityRemoteService.BusStop.Type.ANOTHER);
        }
    }

    /**
     * Rebuilds the whole screen from a detail. It is called both for the first load and after an
     * origin or destination change, so each view is set again and nothing from an earlier result
     * is reused.
     */
    private void setServiceDetail(EntityRemoteServiceDetail serviceDetail) {
        linearLayoutError.setVisibility(View.GONE);

        // The warnings dialog is built once per render and shared by the icon's click listener.
        // showIfShowWarningsIsEnabled may also open it straight away, so it can appear again each
        // time a new detail arrives.
        if (serviceDetail.getWarnings() != null && serviceDetail.getWarnings().size() > 0) {
            final DialogLineWarnings dialogLineWarnings = new DialogLineWarnings(
                    getActivity()
            ).setTitle(R.string.tpgal_warnings_dialog_one_line_title)
                    .setMessage(R.string.tpgal_warnings_dialog_this_line)
                    .addWarnings(serviceDetail.getWarnings());
            imageViewWarnings.setVisibility(View.VISIBLE);
            imageViewWarnings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogLineWarnings.show();
                }
            });
            dialogLineWarnings.showIfShowWarningsIsEnabled();
        } else {
            imageViewWarnings.setVisibility(View.GONE);
        }

        // Formatted as contract code, a dash, then line name; for example, code "X1" and name
        // "Centro" give "X1 - Centro". The frequency row reads like "weekly (annual)".
        textViewLineName.setText(
                serviceDetail.getContractCode() + " - " + serviceDetail.getLineName()
        );

        textViewLineDetail.setText(
                serviceDetail.getWeekFrequency() + " (" +
                        serviceDetail.getAnualFrequency() + ")"
        );

        textViewOperator.setText(
                serviceDetail.getOperator()
        );

        boolean hasTransfer = getViewModel().service.hasTransfer();

        // Transfer text is filled only when the service has a transfer and the detail includes the
        // second leg. If either is missing, the transfer views keep their earlier text.
        if (hasTransfer && serviceDetail.getTransferDetail() != null) {

            textViewTransferLineName.setText(
                    serviceDetail.getTransferDetail().getContractCode() + " - " +
                            serviceDetail.getTransferDetail().getLineName()
            );

            textViewTransferLineDetail.setText(
                    serviceDetail.getTransferDetail().getWeekFrequency() + " (" +
                            serviceDetail.getTransferDetail().getAnualFrequency() + ")"
            );

            textViewTransferOperator.setText(
                    serviceDetail.getTransferDetail().getOperator()
            );
        }

        // Mixed list for the adapter: BusStopDetail rows, Ellipsis markers and one Interval. Each
        // view holder factory passed below handles one of these kinds of item.
        List<Object> listItems = new ArrayList<>();

        EntityRemoteServiceDetail.BusStopDetail busStopDetailOrigin = null;
        EntityRemoteServiceDetail.BusStopDetail busStopDetailDestination = null;

        // With a transfer, the first stop is shown, then the stops from the origin up to the transfer stop
        for (EntityRemoteServiceDetail.BusStopDetail busStopDetail : serviceDetail.getBusstops()) {

            setTypeInBusStopDetail(busStopDetail, getViewModel().service);

            if (busStopDetail.getType() == EntityRemoteService.BusStop.Type.ORIGIN) {
                busStopDetailOrigin = busStopDetail;
            } else if (busStopDetail.getType() == EntityRemoteService.BusStop.Type.DESTINATION) {
                busStopDetailDestination = busStopDetail;
            }

            // With a transfer, the first stop is always added. If that first stop is not the
            // origin, an Ellipsis follows it, and stops are then skipped until the origin. From
            // the origin on, every stop is added until the destination, where the loop stops.
            // Example with stops A, B, C(origin), D, E(destination), F: this gives A, Ellipsis, C,
            // D, E. If A itself is the origin, no Ellipsis is added.
            if (!hasTransfer) {
                listItems.add(busStopDetail);
            } else {
                if (listItems.size() == 0 || busStopDetailOrigin != null) {
                    listItems.add(busStopDetail);
                    if (busStopDetailDestination != null) {
                        break;
                    } else if (listItems.size() == 1 && busStopDetailOrigin == null) {
                        listItems.add(new ViewHolderFactoryServiceDetailEllipsis.Ellipsis());
                    }
                }
            }

        }

        // The second leg is typed against the service's destination expedition instead of the
        // service itself. Its origin and destination are the ends of that expedition, which may
        // differ from the ends of the whole trip.
        if (getViewModel().service.hasTransfer() &&
                serviceDetail.getTransferDetail() != null
        ) {
            ViewHolderFactoryServiceDetailWaitTime.Interval interval =
                    new ViewHolderFactoryServiceDetailWaitTime.Interval();

            // The Interval is added to the list before its time is set. The same object is updated
            // inside the loop below, so the value is in place by the time the adapter is built.
            listItems.add(interval);

            EntityRemoteServiceDetail.BusStopDetail busStopDetailTransferDestination = null;

            EntityRemoteServiceDetail.BusStopDetail busStopDetailTransferOrigin = null;
            // The last stop of the second leg. The transfer stop list must not be empty, because
            // get(size - 1) throws on an empty list.
            EntityRemoteServiceDetail.BusStopDetail busStopDetailTransferDestinationFinal =
                    serviceDetail.getTransferDetail().getBusstops().get(
                            serviceDetail.getTransferDetail().getBusstops().size() - 1
                    );

            for (
                    EntityRemoteServiceDetail.BusStopDetail busStopDetail :
                    serviceDetail.getTransferDetail().getBusstops()
            ) {
                setTypeInBusStopDetail(busStopDetail, getViewModel().service.getDestinationExpedition());

                if (busStopDetail.getType() == EntityRemoteService.BusStop.Type.ORIGIN) {
                    busStopDetailTransferOrigin = busStopDetail;
                } else if (busStopDetail.getType() == EntityRemoteService.BusStop.Type.DESTINATION) {
                    busStopDetailTransferDestination = busStopDetail;
                }

                // Stops before the transfer origin are skipped. From the origin on, stops are
                // added. If the transfer destination is reached before the last stop, an Ellipsis
                // and the last stop are added and the loop stops. Otherwise the loop runs to the
                // end and adds every remaining stop. Example: P, Q(origin), R(destination), S, T
                // gives Q, R, Ellipsis, T.
                if (busStopDetailTransferOrigin != null) {
                    listItems.add(busStopDetail);

                    if (busStopDetailTransferDestination != null &&
                            busStopDetailTransferDestination != busStopDetailTransferDestinationFinal) {
                        listItems.add(new ViewHolderFactoryServiceDetailEllipsis.Ellipsis());
                        listItems.add(busStopDetailTransferDestinationFinal);
                        break;
                    }
                }

                // The wait is measured between the first leg's destination time and the second
                // leg's origin time, using ExtensionDate.subtractTwoTimes. It is set only if the
                // first loop found a destination; otherwise the Interval keeps its default value.
                if (busStopDetail.getType() == EntityRemoteService.BusStop.Type.ORIGIN &&
                        busStopDetailDestination != null)
                    interval.setInMilliseconds(ExtensionDate.subtractTwoTimes(
                            busStopDetail.getTime(),
                            busStopDetailDestination.getTime()
                    ));
            }
        }

        AdapterRecyclerViewMultipleGeneric adapter = new AdapterRecyclerViewMultipleGeneric(
                listItems,
                new ViewHolderFactoryServiceDetailStop.Listener() {
                    @Override
                    public void onBusStopSelected(
                            EntityRemoteServiceDetail.BusStopDetail busStopDetail
                    ) {
                        // Stop selection works only for services without a transfer, and only for
                        // a stop that is neither the current origin nor the current destination.
                        // Stops are compared by id and ordinal together, so the same id at a
                        // different ordinal still counts as a different stop.
                        if (getViewModel().service.hasNoTransfer() && (
                                (
                                        (
                                                busStopDetail.getId() != getViewModel()
                                                        .service.getOrigin().getId() ||
                                                        busStopDetail.getOrdinal() != getViewModel()
                                                                .service.getOrigin().getOrdinal()
                                        )
                                ) &&
                                        (
                                                busStopDetail.getId() != getViewModel()
                                                        .service.getDestination().getId() ||
                                                        busStopDetail.getOrdinal() != getViewModel()
                                                                .service.getDestination().getOrdinal()
                                        )
                        )
                        ) {
                            // The second argument is true when the stop's time is earlier than the
                            // destination's time, and the third is true when it is later than the
                            // origin's time. The dialog's answer comes back through
                            // onSelectedBusStopAs.
                            FragmentDialogSelectBusStopAs.newInstance(
                                    busStopDetail,
                                    busStopDetail.getTime().compareTo(getViewModel().service.
                                            getDestination().getTime()) < 0,
                                    busStopDetail.getTime().compareTo(getViewModel().service.
                                            getOrigin().getTime()) > 0
                            ).show(
                                    getChildFragmentManager(),
                                    null
                            );
                        }
                    }
                },
                new ViewHolderFactoryServiceDetailStop(),
                new ViewHolderFactoryServiceDetailWaitTime(),
                new ViewHolderFactoryServiceDetailEllipsis()
        );

        recyclerViewStops.setAdapter(adapter);

        // Checked again here because the origin or destination may have been changed by an
        // onSelectedBusStopAs round trip, which can change the on-demand test.
        floatingActionButtonNewBooking.setVisibility(
                (
                        ExtensionDate.isAfterToday(getViewModel().date) &&
                                (
                                        getViewModel().service.isOriginOrDestinationOnDemand() ||
                                                getViewModel().service.isTransferOriginOrDestinationOnDemand()
                                )
                ) ?
                        View.VISIBLE :
                        View.GONE
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted to the view's message queue, so the title is set after the callbacks already
        // queued there have run.
        getView().post(new Runnable() {
            @Override
            public void run() {
                setTitle(R.string.detailroutetitle);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // With show/hide navigation, onViewCreated does not run again. This method therefore
        // restores the title and the activity's toolbar buttons when the fragment is shown, and
        // hides them when it is hidden. The info click listener is removed while hidden and
        // attached again when shown.
        if (!hidden) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setTitle(R.string.detailroutetitle);
                }
            });
        }
        if (imageButtonInfo != null) {
            imageButtonInfo.setVisibility(!hidden ? View.VISIBLE : View.GONE);
            if (!hidden) {
                setImageButtonInfoOnClickListener();
            } else {
                imageButtonInfo.setOnClickListener(null);
            }
        }
        if (imageButtonMap != null) {
            imageButtonMap.setVisibility(!hidden ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The buttons belong to the activity and outlive this view. They are hidden and their
        // listeners removed so that they do not stay visible or keep a reference to this fragment
        // after it leaves.
        if (imageButtonInfo != null) {
            imageButtonInfo.setVisibility(View.GONE);
            imageButtonInfo.setOnClickListener(null);
        }
        if (imageButtonMap != null) {
            imageButtonMap.setVisibility(View.GONE);
            imageButtonMap.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Builds the new stop pair by replacing one end and keeping the other. For example, choosing
     * ORIGIN keeps the current destination. The result arrives through the
     * resultChangeOriginOrDestination observer, which closes the progress dialog opened here.
     */
    @Override
    public void onSelectedBusStopAs(
            EntityRemoteService.BusStop busStop,
            FragmentDialogSelectBusStopAs.BusStopAs busStopAs
    ) {
        EntityRemoteService.BusStop newOrigin = null;
        EntityRemoteService.BusStop newDestination = null;

        if (busStopAs == FragmentDialogSelectBusStopAs.BusStopAs.ORIGIN) {
            newOrigin = busStop;
            newDestination = getViewModel().service.getDestination();
        } else {
            newOrigin = getViewModel().service.getOrigin();
            newDestination = busStop;
        }

        showProgressDialog();
        getViewModel().changeOriginOrDestination(
                newOrigin,
                newDestination,
                getViewModel().date,
                getViewModel().service
        );
    }

    /**
     * The information message depends on the service's on-demand value: a service equal to
     * EntityRemoteService.ON_DEMAND gets the on-demand text, and every other value gets the
     * regular text.
     */
    private void setImageButtonInfoOnClickListener() {
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentDialogAlert()
                        .cancelable()
                        .title(getString(R.string.tpgal_generic_information))
                        .message(getString(
                                (getViewModel().service.getOnDemand() == EntityRemoteService.ON_DEMAND) ?
                                        R.string.tpgal_service_detail_message_on_demand :
                                        R.string.tpgal_service_detail_message_regular
                        ))
                        .positiveButton(getString(R.string.tpgal_generic_accept))
                        .show(getChildFragmentManager(), null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The booking button's 30-day limit holds after the login too.
        if (
                requestCode == FragmentServiceDetail.REQUEST_CODE_LOGIN_ACTIVITY &&
                        resultCode == Activity.RESULT_OK &&
                        ExtensionDate.isBeforeThisDays(getViewModel().date, 30) &&
                        getActivity() instanceof MainActivity
        ) {
            ((MainActivity) getActivity()).onChangeFragment(
                    new FragmentBookingNew()
                            .setService(getViewModel().service)
                            .setDate(getViewModel().date),
                    true
            );
        }
        // Moving to the booking screen is decided before super is called. A cancelled or failed
        // login leaves the user on this screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Required by FragmentDialogAlert.Listener. Neither button callback does anything, so the
     * alerts shown by this fragment trigger no further action when tapped.
     */
    @Override
    public void fragmentDialogAlertPositiveButtonOnClick(String tag, Bundle arguments) {

    }

    @Override
    public void fragmentDialogAlertNegativeButtonOnClick(String tag, Bundle arguments) {

    }

}

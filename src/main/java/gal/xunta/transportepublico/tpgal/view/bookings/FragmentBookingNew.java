/*
 * Builds the form for booking seats on a bus service for a given date, where the service may
 * include a transfer to a second leg. The service and date travel in the arguments bundle through
 * setService and setDate. onViewCreated reads them back, fills the two child information cards,
 * asks the view model for the rate, and wires up seat choice, user details and the confirm and
 * cancel buttons. Results come back through observers registered in observeViewModel: the rate
 * outcomes update the two price labels, and the booking outcome opens a dialog that either goes
 * back or starts a return-trip search. A booked flag, kept across saved state, makes the screen
 * pop itself when it is shown again after a booking.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceType;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.rate.EntityRemoteRate;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.extension.ExtensionString;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderResults;
import gal.xunta.transportepublico.tpgal.view.warning.DialogLineWarnings;
import gal.xunta.transportepublico.tpgal.viewmodel.bookings.ViewModelFragmentBookingNew;

import java.text.DecimalFormat;
import java.util.Date;

public class FragmentBookingNew extends FragmentSuper<ViewModelFragmentBookingNew> {

    /**
     * The price labels are fields, unlike the other views, because the observers in
     * observeViewModel write to them after onViewCreated has returned.
     */
    private TextView textViewBookingPriceCash;

    private TextView textViewBookingPriceTransportCard;

    /**
     * Set when the user confirms a booking. It is saved in onSaveInstanceState, restored in
     * onViewCreated and read in onHiddenChanged to drop this screen once it is shown again.
     */
    private boolean booked = false;

    public FragmentBookingNew() {

        super(ViewModelFragmentBookingNew.class, R.layout.tpgal_fragment_booking_new);
    }

    /**
     * Stores the service in the arguments bundle under "service", reusing any bundle already
     * present so that a date set first is kept. Arguments outlive recreation, unlike fields.
     * Returns this so it can be chained with setDate and setTargetFragment.
     */
    public FragmentBookingNew setService(EntityRemoteService service) {

        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("service", service);
        setArguments(args);

        return this;
    }

    /**
     * Returns null when no arguments were set or the key is missing; onViewCreated then leaves the
     * form unfilled.
     */
    private EntityRemoteService getService() {

        if (getArguments() != null) {
            return (EntityRemoteService) getArguments().getSerializable("service");
        }

        return null;
    }

    /**
     * Uses the same bundle handling as setService, under the key "date".
     */
    public FragmentBookingNew setDate(Date date) {

        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("date", date);
        setArguments(args);

        return this;
    }

    private Date getDate() {

        if (getArguments() != null) {
            return (Date) getArguments().getSerializable("date");
        }

        return null;
    }

    /**
     * Chainable wrapper over the framework's two-argument setTargetFragment, always with request
     * code 1.
     */
    public FragmentBookingNew setTargetFragment(Fragment fragment) {

        setTargetFragment(fragment, 1);

        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setTitle();

        // Observers are registered before the rate request below. LiveData delivers to them only
        // once the view lifecycle is started, which is after this method has assigned the price
        // labels.
        observeViewModel();

        EntityRemoteService service = getService();
        Date date = getDate();

        // Without a service or a date, the inflated layout stays as it is and gets no listeners.
        // Only the screen metric is sent, and only on first creation.
        if (service == null || date == null) {
            if (savedInstanceState == null) {
                Metrics.sendCurrentScreen(this, "Mis reservas - Nueva reserva");
            }
            return;
        }

        // Show line warnings
        new DialogLineWarnings(getActivity())
                .setTitle(R.string.tpgal_warnings_dialog_one_line_title)
                .setMessage(R.string.tpgal_warnings_dialog_this_line)
                .addWarnings(service.getWarnings())
                .addWarnings(service.hasTransfer() ? service.getDestinationExpedition().getWarnings() : null)
                .showIfShowWarningsIsEnabled();

        // Both information cards are child fragments declared in the layout and found by id.
        // Calling their setters here relies on their own onViewCreated having already run, since
        // that is where their views are looked up.
        FragmentBookingNewServiceInformation fragmentServiceInformation
                = (FragmentBookingNewServiceInformation) getChildFragmentManager().findFragmentById(R.id.fragmentServiceInformation);
        fragmentServiceInformation.setService(service).setDate(date);
        LinearLayout linearLayoutTransferWaitTime = view.findViewById(R.id.linearLayoutTransferWaitTime);
        TextView textViewTransferWaitTime = view.findViewById(R.id.textViewTransferWaitTime);
        FragmentBookingNewServiceInformation fragmentTransferServiceInformation
                = (FragmentBookingNewServiceInformation) getChildFragmentManager().findFragmentById(R.id.fragmentTransferServiceInformation);
        // The wait time is computed from the second leg's departure time and the first leg's
        // arrival time, then shown as a readable interval by ExtensionDate.
        if (service.hasTransfer()) {
            // Show transfer wait time
            textViewTransferWaitTime.setText(
                    ExtensionDate.convertIntervalInMillisecondsToHumanReadable(
                            ExtensionDate.subtractTwoTimes(
                                    service.getDestinationExpedition().getOrigin().getTime(),
                                    service.getDestination().getTime())));
            // Show transfer information
            fragmentTransferServiceInformation.setService(service.getDestinationExpedition()).setDate(date);
        }
        else {
            // Hide service type indicator
            fragmentServiceInformation.setServiceTypeIndicatorVisibility(View.GONE);
            // Hide transfer wait time
            linearLayoutTransferWaitTime.setVisibility(View.GONE);
            // Hide transfer information
            fragmentTransferServiceInformation.setVisibility(View.GONE);
        }

        // Show default booking price
        textViewBookingPriceCash = view.findViewById(R.id.textViewBookingPriceCash);
        // Until a rate arrives, both labels show the placeholder: "--" followed by the per-seat
        // unit text.
        textViewBookingPriceCash.setText(getDefaultCurrencyValueAndUnit());
        textViewBookingPriceTransportCard = view.findViewById(R.id.textViewBookingPriceTransportCard);
        textViewBookingPriceTransportCard.setText(getDefaultCurrencyValueAndUnit());

        // The rate is requested on every creation, as a view model made anew when the process is
        // restored holds none; the labels keep the placeholder until the observers deliver a value.
        // Get booking price
        getViewModel().getRate(service, date);
        // Restoring the flag keeps a booking made before recreation in effect, so the screen still
        // pops itself when shown again.
        if (savedInstanceState != null) {
            booked = savedInstanceState.getBoolean("booked", booked);
        }

        // Show transfer information in booking
        TextView textViewBookingWithTransferInformation = view.findViewById(R.id.textViewBookingWithTransferInformation);
        // Picks the transfer note from which legs have an on-demand stop. Both legs use the
        // two-on-demand text, one leg uses the one-on-demand text, and neither hides the note.
        // Stops are passed as first origin, first destination, second origin, second destination.
        if (service.hasTransfer()) {
            textViewBookingWithTransferInformation.setVisibility(View.VISIBLE);
            if (service.isOriginOrDestinationOnDemand() && service.isTransferOriginOrDestinationOnDemand()) {
                textViewBookingWithTransferInformation.setText(
                        ExtensionString.toSpannedHtml(
                                String.format(
                                        getString(R.string.tpgal_bookings_make_booking_with_transfer_two_on_demand_information),
                                        service.getOrigin().getBusstop(),
                                        service.getDestination().getBusstop(),
                                        service.getDestinationExpedition().getOrigin().getBusstop(),
                                        service.getDestinationExpedition().getDestination().getBusstop()
                                )
                        )
                );
            }
            else if (service.isOriginOrDestinationOnDemand()){
                textViewBookingWithTransferInformation.setText(
                        ExtensionString.toSpannedHtml(
                                String.format(
                                        getString(R.string.tpgal_bookings_make_booking_with_transfer_one_on_demand_information),
                                        service.getOrigin().getBusstop(),
                                        service.getDestination().getBusstop(),
                                        service.getDestinationExpedition().getOrigin().getBusstop(),
                                        service.getDestinationExpedition().getDestination().getBusstop()
                                )
                        )
                );
            }
            else if (service.isTransferOriginOrDestinationOnDemand()){
                // Only the second leg is on demand here, so its stops come first. This way the
                // one-on-demand text's first two placeholders always name the on-demand leg's
                // stops.
                textViewBookingWithTransferInformation.setText(
                        ExtensionString.toSpannedHtml(
                                String.format(
                                        getString(R.string.tpgal_bookings_make_booking_with_transfer_one_on_demand_information),
                                        service.getDestinationExpedition().getOrigin().getBusstop(),
                                        service.getDestinationExpedition().getDestination().getBusstop(),
                                        service.getOrigin().getBusstop(),
                                        service.getDestination().getBusstop()
                                )
                        )
                );
            }
            else {
                textViewBookingWithTransferInformation.setVisibility(View.GONE);
            }
        }
        else {
            textViewBookingWithTransferInformation.setVisibility(View.GONE);
        }

        FrameLayout frameLayoutBookingSeats = view.findViewById(R.id.frameLayoutBookingSeats);
        TextView textViewBookingSeats = view.findViewById(R.id.textViewBookingSeats);
        // The label starts at 1 and only ever holds one of arraySeats, because makeBooking reads
        // it back with Integer.parseInt.
        textViewBookingSeats.setText("1");
        final CharSequence[] arraySeats = new CharSequence[] {"1", "2", "3"};

        frameLayoutBookingSeats.setOnClickListener(new View.OnClickListener() {

            // Index of the chosen entry, kept in this listener so the dialog reopens with the last
            // choice; index 0 matches the initial "1". It is not saved, so a recreated view starts
            // again at 0.
            private int checkedItem = 0;

            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.tpgal_bookings_seats)
                        .setSingleChoiceItems(arraySeats, checkedItem, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkedItem = which;
                                textViewBookingSeats.setText(arraySeats[checkedItem]);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        CheckBox checkBoxAdaptedTransport = view.findViewById(R.id.checkBoxAdaptedTransport);

        TextView textViewUserIdentityDocument = view.findViewById(R.id.textViewUserIdentityDocument);
        textViewUserIdentityDocument.setText(RepositoryPreferences.getUserIdentityDocument());
        TextView textViewUserName = view.findViewById(R.id.textViewUserNameAndLastName);
        // The full name is the stored first name and last name joined by a single space.
        textViewUserName.setText(RepositoryPreferences.getUserName() + " " + RepositoryPreferences.getUserLastName());
        TextView textViewUserPhoneNumber = view.findViewById(R.id.textViewUserPhoneNumber);
        LinearLayout linearLayoutEditUserPhoneNumber = view.findViewById(R.id.linearLayoutEditUserPhoneNumber);
        EditText editTextUserPhoneNumber = view.findViewById(R.id.editTextUserPhoneNumber);
        // With no stored phone number, an editable field is shown instead of the label. The
        // confirm button checks the same condition.
        if (RepositoryPreferences.getUserPhoneNumber() == null) {
            linearLayoutEditUserPhoneNumber.setVisibility(View.VISIBLE);
            textViewUserPhoneNumber.setVisibility(View.GONE);
        }
        else {
            textViewUserPhoneNumber.setText(RepositoryPreferences.getUserPhoneNumber());
            textViewUserPhoneNumber.setVisibility(View.VISIBLE);
            linearLayoutEditUserPhoneNumber.setVisibility(View.GONE);
        }
        TextView textViewUserEmail = view.findViewById(R.id.textViewUserEmail);
        textViewUserEmail.setText(RepositoryPreferences.getUserEmail());

        Button buttonBookingCancel = view.findViewById(R.id.buttonBookingCancel);
        buttonBookingCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel leaves through the activity's normal back handling and makes no booking.
                getActivity().onBackPressed();

            }
        });

        Button buttonBookingConfirm = view.findViewById(R.id.buttonBookingConfirm);
        buttonBookingConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Blocks the booking only when no number is stored and the typed one is blank
                // after trimming. So "   " is refused, while any non-blank text passes.
                if (RepositoryPreferences.getUserPhoneNumber() == null &&
                        (editTextUserPhoneNumber.getText().toString().trim().length() == 0)) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.tpgal_bookings_make_booking_no_phone_number_message)
                            .setPositiveButton(R.string.accept, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                else {

                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.tpgal_bookings_make_booking_confirmation_question)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Mark as booked, so this fragment is popped when it is shown again
                                    booked = true;

                                    // The progress dialog stays up until the resultMakeBooking
                                    // observer dismisses it.
                                    showProgressDialog();

                                    // The seat count is parsed from the label, from "1" to "3".
                                    // The typed phone text is sent as is, untrimmed, and is also
                                    // sent when the field is hidden because a number is stored.
                                    getViewModel().makeBooking(
                                            service,
                                            date,
                                            Integer.parseInt(textViewBookingSeats.getText().toString()),
                                            checkBoxAdaptedTransport.isChecked(),
                                            editTextUserPhoneNumber.getText().toString()
                                    );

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
            }
        });


        // Sent only on first creation, not when the view is rebuilt from saved state.
        if (savedInstanceState == null) {
            Metrics.sendCurrentScreen(this, "Mis reservas - Nueva reserva");
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // Post this to the view's queue, so the title is set after pending view work.
        getView().post(new Runnable() {
            @Override
            public void run() {
                setTitle();
            }
        });
    }

    /**
     * Called when a fragment transaction hides or shows this fragment.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {

        if(!hidden && getView() != null) {
            // Post this to the view's queue, so the title is set after pending view work.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setTitle();
                }
            });
        }

        // After a booking, showing this screen again pops the latest back-stack transaction of the
        // activity's fragment manager instead of displaying the finished form.
        if(!hidden) {
            if (booked) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Shared by onViewCreated, onStart and onHiddenChanged, so all three set the same title.
     */
    private void setTitle() {

        setTitle(R.string.tpgal_bookings_make_booking_title);
    }

    private void observeViewModel() {

        // Observers use the view's lifecycle, so they are removed with the view. When the view is
        // recreated, the latest values are redelivered to the new ones.
        getViewModel().resultGetRateSuccess.observe(getViewLifecycleOwner(), new Observer<EntityRemoteRate>() {
            @Override
            public void onChanged(EntityRemoteRate entityRemoteRate) {
                // A missing cash or card rate shows the placeholder through currencyFormat instead
                // of failing.
                textViewBookingPriceCash.setText(currencyFormat(entityRemoteRate.getCashRate()));
                textViewBookingPriceTransportCard.setText(currencyFormat(entityRemoteRate.getTransportCardRate()));
            }
        });

        getViewModel().resultGetRateFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception exception) {
                // On failure both labels go back to the placeholder, so an earlier price is not
                // left showing.
                textViewBookingPriceCash.setText(getDefaultCurrencyValueAndUnit());
                textViewBookingPriceTransportCard.setText(getDefaultCurrencyValueAndUnit());
            }
        });

        // The same dialog follows any booking result and shows the view model's message. It cannot
        // be cancelled, so the user must pick either Accept, which goes back, or the return-trip
        // search.
        getViewModel().resultMakeBooking.observe(getViewLifecycleOwner(), new Observer<ViewModelFragmentBookingNew.Result>() {
            @Override
            public void onChanged(ViewModelFragmentBookingNew.Result result) {

                dismissProgressDialog();

                new AlertDialog.Builder(getContext())
                        .setCancelable(false)
                        .setMessage(result.getMessage())
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            }
                        })
                        .setNeutralButton(R.string.tpgal_booking_search_return_trip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Service and date are read again from the arguments, because this
                                // method cannot see onViewCreated's locals.
                                EntityRemoteService service = getService();
                                Date date = getDate();
                                // The return search runs only when the host is MainActivity and
                                // both values exist. It swaps the service's origin and
                                // destination, allows transfers, passes all service types, and
                                // starts on the same date at the service's destination time.
                                if (getActivity() instanceof MainActivity) {
                                    if (service != null && date != null) {
                                        ((MainActivity)getActivity()).onChangeFragment(
                                                FragmentServicesFinderResults.newInstance(EntityTransferType.withTransfer,
                                                        new EntityRemoteBusStop(service.getDestination()),
                                                        new EntityRemoteBusStop(service.getOrigin()),
                                                        ExtensionDate.setHour(date, service.getDestination().getTime()),
                                                        null,
                                                        EntityServiceType.all
                                                ),
                                                true);
                                    }
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Null yields the placeholder. Otherwise the pattern keeps two decimals, groups thousands and
     * appends the unit text after a space. For example, 1.5 gives "1.50 " plus the unit and 1234.5
     * gives "1,234.50 " plus the unit, with separators following the default locale.
     */
    private String currencyFormat(Float value) {
        if (value == null) {
            return getDefaultCurrencyValueAndUnit();
        }

        DecimalFormat formatter = new DecimalFormat("#,##0.00 " + getCurrencyUnit());

        return formatter.format(value);
    }

    private String getCurrencyUnit() {

        return getString(R.string.tpgal_bookings_unit_euro_each_seat);
    }

    /**
     * Shown in place of a number whenever no rate is known.
     */
    private String getDefaultCurrencyValue() {

        return "--";
    }

    private String getDefaultCurrencyValueAndUnit() {

        return getDefaultCurrencyValue() + " " + getCurrencyUnit();
    }

    /**
     * Saves the booked flag that onViewCreated restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean("booked", booked);

        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows one booking passed in through the fragment arguments: its QR code, service, date, stops,
 * operator, seat, prices and the bookings linked to it. It also lets the user save its passbook,
 * cancel it or open its schedule. onViewCreated fills the views and asks the view model for the
 * rate and the full booking. Those answers, like the results of saving and cancelling, come back
 * through the LiveData observers set up in observeViewModel. The cancel and schedule buttons
 * belong to the hosting MainActivity rather than this layout, so onHiddenChanged and onDestroyView
 * show, hide and unhook them as this fragment comes and goes. The booking in the arguments is the
 * shared state: actions read it back through getBooking, and a successful cancel writes the
 * changed status back into it.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingCancelResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.rate.EntityRemoteRate;
import gal.xunta.transportepublico.tpgal.view.bookings.schedule.FragmentBookingSchedule;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.viewmodel.bookings.ViewModelFragmentBookingDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class FragmentBookingDetail extends FragmentSuper<ViewModelFragmentBookingDetail> {

    /**
     * Used both as the storage permission request code matched in onRequestPermissionsResult and
     * as the request code passed with the target fragment.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    private TextView textViewBookingStatusCancelled;

    /**
     * Refers to a button in the activity's view tree, not this layout; it stays null when the
     * booking was opened cancelled or the host is not MainActivity, which is why the lifecycle
     * callbacks check it.
     */
    private ImageButton imageButtonCancelBooking;

    /**
     * Also an activity-owned button; null when the host is not MainActivity or no booking was
     * given.
     */
    private ImageButton imageButtonScheduleBooking;

    private TextView textViewBookingPriceCash;

    private TextView textViewBookingPriceTransportCard;

    private Button buttonBookingPassbookDownload;

    /**
     * The retry click and the full-booking observers toggle these indicators and the empty text,
     * so the linked section shows loading, error, empty or the list.
     */
    private LinearLayout linearLayoutBookingsLinkedDownloading;

    private LinearLayout linearLayoutBookingsLinkedDownloadingError;

    private TextView textViewBookingsLinkedDownloadingErrorRetry;

    private RecyclerView recyclerViewBookingsLinked;

    private TextView textViewBookingsLinkedEmpty;

    /**
     * Callers build it by chaining, as the linked-booking listener does: new
     * FragmentBookingDetail().setBooking(booking).setTargetFragment(fragment).
     */
    public FragmentBookingDetail() {
        super(ViewModelFragmentBookingDetail.class, R.layout.tpgal_fragment_booking_detail);
    }

    /**
     * Reuses an existing arguments Bundle so other entries survive, and returns this for chaining.
     * It is also called after a cancel to write the changed booking back.
     */
    public FragmentBookingDetail setBooking(EntityRemoteBooking booking) {
        Bundle arguments = getArguments();

        if (arguments == null) {
            arguments = new Bundle();
        }

        arguments.putSerializable("booking", booking);

        setArguments(arguments);

        return this;
    }

    /**
     * Null when no arguments were set; onViewCreated then fills nothing in and makes no requests.
     */
    private EntityRemoteBooking getBooking() {
        if (getArguments() != null) {
            return (EntityRemoteBooking) getArguments().getSerializable("booking");
        } else {
            return null;
        }
    }

    /**
     * Wraps the platform call so it can be chained, using PERMISSIONS_REQUEST_CODE as the request
     * code.
     */
    public FragmentBookingDetail setTargetFragment(Fragment fragment) {
        super.setTargetFragment(fragment, PERMISSIONS_REQUEST_CODE);

        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle();

        // Observers are added before the views below are looked up. No value reaches them until
        // the view lifecycle is started, which is after onViewCreated has assigned the fields they
        // use.
        observeViewModel();

        EntityRemoteBooking booking = getBooking();

        if (booking != null) {
            textViewBookingStatusCancelled = view.findViewById(R.id.textViewBookingStatusCancelled);
            textViewBookingStatusCancelled.setVisibility(booking.getStatus() == EntityRemoteBooking.STATUS_CANCELLED ? View.VISIBLE : View.GONE);

            ImageView imageViewQr = view.findViewById(R.id.imageViewBookingQr);

            // Encodes the booking id as a 400 by 400 pixel QR bitmap; if encoding throws, only the
            // image is hidden and the error logged, and the rest of the screen still fills in.
            try {
                imageViewQr.setImageBitmap(new BarcodeEncoder()
                        .encodeBitmap(booking.getBookingId(), BarcodeFormat.QR_CODE, 400, 400));
            } catch (Exception e) {
                imageViewQr.setVisibility(View.GONE);
                Log.e("", "", e);
            }

            ((TextView) view.findViewById(R.id.textViewBookingService))
                    .setText(booking.getService().getContractCode() + " - " + booking.getService().getLineName());

            // Zero-padded day and month, four-digit year and a 24-hour clock, in the device's
            // default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            ((TextView) view.findViewById(R.id.textViewBookingDate)).setText(simpleDateFormat.format(booking.getDate()));

            ((TextView) view.findViewById(R.id.textViewBookingOriginAndDestination)).setText(
                    booking.getService().getOrigin().getBusstop() + " (" + booking.getService().getOrigin().getTime() +
                            ")" + " - " + booking.getService().getDestination().getBusstop() + " (" +
                            booking.getService().getDestination().getTime() + ")");

            ((TextView) view.findViewById(R.id.textViewBookingOperator)).setText(booking.getService().getOperator());

            ((TextView) view.findViewById(R.id.textViewBookingId)).setText(booking.getBookingId());

            // Both prices read "--" until the rate observer replaces them, and again if the rate
            // request fails.
            textViewBookingPriceCash = view.findViewById(R.id.textViewBookingPriceCash);
            textViewBookingPriceCash.setText("--");

            textViewBookingPriceTransportCard = view.findViewById(R.id.textViewBookingPriceTransportCard);
            textViewBookingPriceTransportCard.setText("--");

            TextView textViewBookingSeat = view.findViewById(R.id.textViewBookingSeat);

            // The seat is the text after the last underscore of the booking id: "A_B_12" gives
            // "12", and an id with no underscore is shown whole. An id made only of underscores
            // splits into an empty array, because trailing empty strings are dropped, so the check
            // leaves the layout's text in place.
            String[] bookingIdParts = booking.getBookingId().split("_");

            if (bookingIdParts.length > 0) {
                textViewBookingSeat.setText(bookingIdParts[bookingIdParts.length - 1]);
            }

            buttonBookingPassbookDownload = view.findViewById(R.id.buttonBookingPassbookDownload);

            // Cancelled bookings offer no passbook download.
            if (booking.getStatus() != EntityRemoteBooking.STATUS_CANCELLED) {
                buttonBookingPassbookDownload.setVisibility(View.VISIBLE);

                buttonBookingPassbookDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without the storage permission the save is deferred; the answer arrives
                        // in onRequestPermissionsResult, which either saves or reports the
                        // failure.
                        int permissionCheck =
                                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // Si el permiso no ha sido aceptado pedimos al usuario que lo acepte para guardar el passbook
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_CODE);
                        } else {
                            // The progress dialog is closed by whichever passbook observer,
                            // success or failure, fires next.
                            showProgressDialog();

                            getViewModel().savePassbook(booking);
                        }
                    }
                });
            } else {
                buttonBookingPassbookDownload.setVisibility(View.GONE);
            }

            linearLayoutBookingsLinkedDownloading = view.findViewById(R.id.linearLayoutBookingsLinkedDownloading);

            linearLayoutBookingsLinkedDownloadingError = view.findViewById(R.id.linearLayoutBookingsLinkedDownloadingError);

            textViewBookingsLinkedDownloadingErrorRetry = view.findViewById(R.id.textViewBookingsLinkedDownloadingErrorRetry);

            textViewBookingsLinkedEmpty = view.findViewById(R.id.textViewBookingsLinkedEmpty);

            // Retry puts the section back into its loading state and repeats the full-booking
            // request, whose answer returns through the same observers as the first one.
            textViewBookingsLinkedDownloadingErrorRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    linearLayoutBookingsLinkedDownloading.setVisibility(View.VISIBLE);

                    linearLayoutBookingsLinkedDownloadingError.setVisibility(View.GONE);

                    textViewBookingsLinkedEmpty.setVisibility(View.GONE);

                    getViewModel().getFullBooking(booking);
                }
            });

            recyclerViewBookingsLinked = view.findViewById(R.id.recyclerViewBookingsLinked);

            recyclerViewBookingsLinked.setLayoutManager(new LinearLayoutManager(getContext()));

            // The buttons are looked up in the activity, so they are only touched under
            // MainActivity; for a cancelled booking the cancel button is never set up and its
            // field stays null.
            if (getActivity() instanceof MainActivity) {
                if (booking.getStatus() != EntityRemoteBooking.STATUS_CANCELLED) {
                    imageButtonCancelBooking = getActivity().findViewById(R.id.imageButtonCancelBookingTpgal);
                    imageButtonCancelBooking.setVisibility(View.VISIBLE);
                    setImageButtonCancelBookingOnClickListener();
                }

                imageButtonScheduleBooking = getActivity().findViewById(R.id.imageButtonScheduleBookingTpgal);
                imageButtonScheduleBooking.setVisibility(View.VISIBLE);
                setImageButtonScheduleBookingOnClickListener();
            }

            // The rate and linked bookings are requested on every view creation: a view model made
            // anew when the process is restored holds neither, and a kept one redelivers its latest
            // values before the answers arrive.
            getViewModel().getRate(booking.getService(), booking.getDate());

            getViewModel().getFullBooking(booking);
        }

        // A null saved state means first creation, so the screen is reported once and not again
        // when the fragment is recreated.
        if (savedInstanceState == null) {
            Metrics.sendCurrentScreen(this, "Mis reservas - Detalle de reserva");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posting defers setTitle until the view's message queue runs it, after the current
        // lifecycle calls have returned.
        getView().post(new Runnable() {
            @Override
            public void run() {
                setTitle();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setTitle();
                }
            });
        }

        if (imageButtonCancelBooking != null) {
            imageButtonCancelBooking.setVisibility(hidden ? View.GONE : View.VISIBLE);

            if (!hidden) {
                setImageButtonCancelBookingOnClickListener();
            } else {
                imageButtonCancelBooking.setOnClickListener(null);
            }
        }

        if (imageButtonScheduleBooking != null) {
            imageButtonScheduleBooking.setVisibility(hidden ? View.GONE : View.VISIBLE);

            if (!hidden) {
                setImageButtonScheduleBookingOnClickListener();
            } else {
                imageButtonScheduleBooking.setOnClickListener(null);
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        if (imageButtonCancelBooking != null) {
            imageButtonCancelBooking.setVisibility(View.GONE);
            imageButtonCancelBooking.setOnClickListener(null);
        }

        if (imageButtonScheduleBooking != null) {
            imageButtonScheduleBooking.setVisibility(View.GONE);
            imageButtonScheduleBooking.setOnClickListener(null);
        }

        super.onDestroyView();
    }

    private void setTitle() {
        setTitle(R.string.tpgal_bookings_booking_detail_title);
    }

    private void observeViewModel() {
        // Observers are bound to the view's lifecycle, so they only deliver while the view is
        // started and are removed with it; a recreated view adds its own.
        getViewModel().resultSavePassbookSuccess.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String filePath) {
                // Closes the progress dialog opened with the save request before the result dialog
                // appears.
                dismissProgressDialog();

                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.tpgal_bookings_save_passbook_success)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        getViewModel().resultSavePassbookFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                dismissProgressDialog();

                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.tpgal_bookings_save_passbook_failure)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // A null cash or card rate shows "--" through currencyFormat, the same placeholder as
        // before the rate arrived.
        getViewModel().resultGetRateSuccess.observe(getViewLifecycleOwner(), new Observer<EntityRemoteRate>() {
            @Override
            public void onChanged(EntityRemoteRate rate) {
                textViewBookingPriceCash.setText(currencyFormat(rate.getCashRate()));

                textViewBookingPriceTransportCard.setText(currencyFormat(rate.getTransportCardRate()));
            }
        });

        getViewModel().resultGetRateFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                textViewBookingPriceCash.setText("--");

                textViewBookingPriceTransportCard.setText("--");
            }
        });

        getViewModel().resultCancelBookingSuccess.observe(getViewLifecycleOwner(),
                new Observer<EntityRemoteBookingCancelResponse>() {
                    @Override
                    public void onChanged(EntityRemoteBookingCancelResponse cancellation) {
                        // The booking read back from the arguments is changed in place and then
                        // stored again through setBooking, so the arguments keep the cancelled
                        // status for later reads and for a recreated fragment.
                        EntityRemoteBooking booking = getBooking();

                        // El estado cancelado para una reserva remota es el estado 2
                        booking.setStatus(EntityRemoteBooking.STATUS_CANCELLED);

                        setBooking(booking);

                        // Actualizamos el estado de la reserva como cancelada y ya no pueden volver
                        // a cancelarse ni descargar su passbook
                        textViewBookingStatusCancelled.setVisibility(View.VISIBLE);

                        buttonBookingPassbookDownload.setVisibility(View.GONE);

                        // The field is null when the view was made for the booking already
                        // cancelled. Otherwise it is released as for a booking opened cancelled,
                        // so showing this fragment again does not bring the button back.
                        if (imageButtonCancelBooking != null) {
                            imageButtonCancelBooking.setVisibility(View.GONE);
                            imageButtonCancelBooking.setOnClickListener(null);
                            imageButtonCancelBooking = null;
                        }

                        // Informamos al recyclerview que el estado de la reserva es "Cancelada"
                        if (getTargetFragment() instanceof FragmentBookingsList) {
                            ((FragmentBookingsList) getTargetFragment())
                                    .updateBookingStatusToCancelledOnRecyclerViewResults(booking.getBookingId());
                        }

                        // The progress dialog opened when cancelling is closed only after the
                        // screen has been updated.
                        dismissProgressDialog();
                    }
                });

        // Two failure observers give two messages: one for a refusal after the limit hour of the
        // day before the trip, and one for any other failure. The view model decides which one
        // fires.
        getViewModel().resultCancelBookingFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                dismissProgressDialog();

                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.tpgal_bookings_cancel_error)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        getViewModel().resultCancelBookingFailureAfterLimitHourTheDayBeforeTheTrip.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                dismissProgressDialog();

                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.tpgal_bookings_cancel_error_after_limit_hour_the_day_before_the_trip)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        getViewModel().resultGetFullBookingSuccess.observe(getViewLifecycleOwner(), new Observer<EntityRemoteBooking>() {
            @Override
            public void onChanged(EntityRemoteBooking booking) {
                // The list appears only for a non-empty linked list; a null booking, a null list
                // or an empty list all end in the empty state.
                if (booking != null && booking.getLinkedBookings() != null && booking.getLinkedBookings().size() > 0) {
                    linearLayoutBookingsLinkedDownloading.setVisibility(View.GONE);

                    // Each answer builds a new adapter over the returned list. Selecting a linked
                    // booking opens another detail through MainActivity, with this fragment as its
                    // target.
                    recyclerViewBookingsLinked.setAdapter(new AdapterRecyclerViewGeneric<>(
                            new ViewHolderFactoryBookingLinked(),
                            booking.getLinkedBookings(),
                            new ViewHolderFactoryBookingLinked.Listener() {
                                @Override
                                public void onBookingSelected(EntityRemoteBooking booking) {
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).onChangeFragment(
                                                new FragmentBookingDetail().setBooking(booking).setTargetFragment(FragmentBookingDetail.this),
                                                true);
                                    }
                                }
                            }));
                } else {
                    textViewBookingsLinkedEmpty.setVisibility(View.VISIBLE);

                    linearLayoutBookingsLinkedDownloadingError.setVisibility(View.GONE);

                    linearLayoutBookingsLinkedDownloading.setVisibility(View.GONE);
                }
            }
        });

        // The error layout carries the retry text, so a failure leaves the user a way to repeat
        // the request.
        getViewModel().resultGetFullBookingFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                linearLayoutBookingsLinkedDownloadingError.setVisibility(View.VISIBLE);

                linearLayoutBookingsLinkedDownloading.setVisibility(View.GONE);

                textViewBookingsLinkedEmpty.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The current permission state is checked again instead of reading grantResults, so the
        // decision follows the permission as it stands now. A refusal is posted to
        // resultSavePassbookFailure, whose observer shows the failure dialog.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            int permissionCheck =
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Si el permiso no ha sido aceptado notificamos el error; si lo ha sido, guardamos el passbook
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                getViewModel().resultSavePassbookFailure.postValue(
                        new Exception("Error: No granted permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE));
            } else {
                showProgressDialog();

                // The booking is read from the arguments because the click listener's booking is
                // not in scope here.
                getViewModel().savePassbook(getBooking());
            }
        }
    }

    private static final char EURO_SYMBOL = '\u20ac';

    /**
     * Groups thousands and always shows two decimals, then a space and the euro sign. Separators
     * come from the default locale, so 1234.5 shows as "1.234,50 €" under a Spanish locale and
     * "1,234.50 €" under an English one.
     */
    private static final DecimalFormat spanishFormatWithEuro =
            new DecimalFormat("#,##0.00 " + EURO_SYMBOL);

    /**
     * Null means no rate for that payment type and gives the same "--" placeholder used before the
     * rate arrives.
     */
    private static String currencyFormat(Float price) {
        if (price == null) {
            return "--";
        } else {
            return spanishFormatWithEuro.format(price);
        }
    }

    /**
     * Asks for confirmation first. Only "yes" shows progress and sends the cancel for the booking
     * currently in the arguments, and one of the three cancel observers later closes the progress
     * dialog.
     */
    private void setImageButtonCancelBookingOnClickListener() {
        imageButtonCancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.tpgal_bookings_cancel_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                showProgressDialog();

                                getViewModel().cancelBooking(getBooking());
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Opens FragmentBookingSchedule through MainActivity for the booking now in the arguments;
     * under any other host the click does nothing.
     */
    private void setImageButtonScheduleBookingOnClickListener() {
        imageButtonScheduleBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onChangeFragment(new FragmentBookingSchedule().setBooking(getBooking()),
                            true);
                }
            }
        });
    }
}

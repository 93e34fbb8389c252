/*
 * Books a trip for the signed-in user and reports a readable outcome through resultMakeBooking.
 * makeBooking first saves a new phone number to the profile when one is given. It then books the
 * main service if its origin or destination is on demand, and books the transfer expedition if
 * that one is on demand. Each booking call sends the stored session token and saves the token
 * returned, so the calls must run in this order. Result objects chain the outcome of each leg into
 * one message.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.bookings;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteCitizen;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServerError;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteModifyRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserData;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteUser;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewModelFragmentBookingNew extends ViewModelBooking {
    /**
     * Receives one Result per makeBooking call, posted from the async task with postValue. For a
     * trip where no leg is booked, the posted value is null.
     */
    public final MutableLiveData<Result> resultMakeBooking = new MutableLiveData<>();

    public ViewModelFragmentBookingNew(Application application) {
        super(application);
    }

    /**
     * The phone number, if given, is stored before any booking request is built, because
     * callWebServiceMakeBooking reads the citizen's phone from the preferences.
     */
    public void makeBooking(final EntityRemoteService service, final Date bookingDate, final int numberOfSeats, final boolean adapted, final String userPhoneNumber) {
        async(new Runnable() {
            @Override
            public void run() {
                EntityRemoteBookingResponse response;
                try {
                    // Only a non-blank number triggers the profile update. A null or
                    // whitespace-only number leaves the stored profile as it is.
                    if (userPhoneNumber != null && userPhoneNumber.trim().length() > 0) {
                        EntityRemoteResponseWrapper<EntityRemoteUserData> userResponse = execute(RepositoryRemoteUser.getImplementation().profileUpdate("Bearer " + RepositoryPreferences.getSessionToken(), new EntityRemoteModifyRequest(RepositoryPreferences.getUserName(), RepositoryPreferences.getUserLastName(), "",
                                "",
                                RepositoryPreferences.getUserIdentityDocument(), RepositoryPreferences.getUserIdentityDocumentType(), userPhoneNumber)));
                        // The update returns a new token, which replaces the stored one before the
                        // booking calls read it.
                        RepositoryPreferences.saveSessionToken(userResponse.getResults().getToken().getToken());
                        RepositoryPreferences.saveUserPhoneNumber(userPhoneNumber);
                    }
                } catch (Exception e) {
                    // If the profile update or the token save fails, a generic failure message is
                    // posted and no booking is attempted.
                    resultMakeBooking.postValue(new Result(getString(R.string.tpgal_bookings_make_booking_failure)));
                    return;
                }

                // Perform WS request
                Result firstResult;
                // Only on-demand legs are booked here. A normal trip leaves firstResult and
                // response null, so the transfer step below starts without a prior message or
                // group id.
                if (service.isOriginOrDestinationOnDemand()) { // on demand trip
                    response = null;
                    try {
                        // calling WS to make booking
                        response = callWebServiceMakeBooking(service, bookingDate, numberOfSeats, adapted, null);
                        RepositoryPreferences.saveSessionToken(response.getToken().getToken());
                        firstResult = new Result(null, service);
                    } catch (Exception e) {
                        // A failed first booking still yields a Result, so its failure text is
                        // kept when the transfer leg is added.
                        firstResult = new Result(null, e, service);
                    }
                } else {  // normal trip
                    firstResult = null;
                    response = null;
                }

                // book the transfer expedition when it is on demand
                if (service.hasTransfer() && service.isTransferOriginOrDestinationOnDemand()) {
                    Result secondResult;
                    try {
                        // calling WS to make booking
                        RepositoryPreferences.saveSessionToken(callWebServiceMakeBooking(service.getDestinationExpedition(), bookingDate, numberOfSeats, adapted, response != null ? response.getBookingGroupId() : null).getToken().getToken());
                        // The transfer Result prepends the first leg's message, so one posted
                        // value describes both legs.
                        secondResult = new Result(firstResult, service.getDestinationExpedition());
                    } catch (Exception e) {
                        secondResult = new Result(firstResult, e, service.getDestinationExpedition());
                    }
                    resultMakeBooking.postValue(secondResult);
                } else {
                    resultMakeBooking.postValue(firstResult);
                }
            }
        });
    }

    /**
     * Builds and sends one booking request and returns its results. Parse failures and request
     * errors propagate to the caller, which turns them into a failure Result.
     */
    private EntityRemoteBookingResponse callWebServiceMakeBooking(EntityRemoteService service, Date bookingDate, int numberOfSeats, boolean makeBookingAdapted, Long bookingGroupId) throws Exception {
        // The departure timestamp joins the booking day with the origin's clock time and reformats
        // it with the device's zone offset. For example, a day string plus " 08:30" parsed with
        // dd/MM/yyyy HH:mm becomes yyyy-MM-ddT08:30:00 followed by an offset such as +0100. An
        // origin time that is not in HH:mm form makes parse throw.
        return execute(RepositoryRemoteBooking.getImplementation().makeBooking("Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteBookingRequest(
                        service.getId(),
                        service.getOrigin().getBusStopId(),
                        service.getDestination().getBusStopId(),
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                                .format(new SimpleDateFormat("dd/MM/yyyy HH:mm")
                                        .parse(ExtensionDate.toDaySlashMonthSlashYear(bookingDate) + " " + service.getOrigin().getTime())),
                        numberOfSeats,
                        new EntityRemoteCitizen(
                                RepositoryPreferences.getUserIdentityDocument(),
                                RepositoryPreferences.getUserName(),
                                RepositoryPreferences.getUserLastName(),
                                RepositoryPreferences.getUserEmail(),
                                RepositoryPreferences.getUserPhoneNumber(),
                                RepositoryPreferences.getUserIdentityDocumentType()
                        ),
                        service.getOperatorId(),
                        bookingGroupId,
                        makeBookingAdapted))).getResults();
    }

    /**
     * Inner, non-static class, so its constructors can call the outer getString to resolve string
     * resources.
     */
    public class Result {
        private String message;

        public Result(String message) {
            this.message = message;
        }

        /**
         * Success message for one leg, placed after the previous leg's message and a blank line.
         * For example, "previous\n\n<success text> Origin(08:00) a Dest(09:00)".
         */
        public Result(Result resultFirstBooking, EntityRemoteService service) {
            this.message = (resultFirstBooking != null ? resultFirstBooking.getMessage() + "\n\n" : "") +
                    getString(R.string.tpgal_bookings_make_booking_success_from) + " " +
                    getStringServiceFromTo(service);
        }

        /**
         * Failure message for one leg, built like the success one, with an optional reason suffix
         * taken from the exception.
         */
        public Result(Result resultFirstBooking, Exception exception, EntityRemoteService service) {
            this.message = (resultFirstBooking != null ? resultFirstBooking.getMessage() + "\n\n" : "") +
                    getString(R.string.tpgal_bookings_make_booking_failed_from) + " " +
                    getStringServiceFromTo(service) +
                    getMakeBookingFailureSuffixMessage(exception);
        }

        public String getMessage() {
            return message;
        }

        /**
         * Formats a leg as the origin stop and time followed by the destination stop and time,
         * each time in parentheses.
         */
        private String getStringServiceFromTo(EntityRemoteService service) {
            return service.getOrigin().getBusstop() + "(" + service.getOrigin().getTime() + ")" +
                    " a " +
                    service.getDestination().getBusstop() + "(" + service.getDestination().getTime() + ")";
        }

        /**
         * Adds a reason only for server errors. Seat shortage is checked first. The limit-hour
         * error shows the next available day when the server sends one, converted from
         * year-month-day to day/month/year form. Any other exception adds nothing.
         */
        private String getMakeBookingFailureSuffixMessage(Exception e) {
            if (e instanceof ViewModelSuper.ExceptionServerError) {
                EntityRemoteServerError serverError = ((ViewModelSuper.ExceptionServerError) e).getServerError();

                if (serverError.isErrorNumberOfSeatsRequestedIsNotAvailable()) {
                    return " - " + getString(R.string.tpgal_bookings_make_booking_failure_number_of_seats_requested_is_not_available);
                }

                if (serverError.isErrorAfterLimitHourTheDayBeforeTheTrip()) {
                    if (serverError.getData() != null && serverError.getData().getNextWeekday() != null) {
                        return " - " + getString(R.string.tpgal_bookings_make_booking_failed_next_date)
                                + " " + ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.fromYearDashMonthDashDay(serverError.getData().getNextWeekday()));
                    } else {
                        return " - " + getString(R.string.tpgal_bookings_make_booking_failure_after_limit_hour_the_day_before_the_trip);
                    }
                }
            }
            return "";
        }
    }

    /**
     * Resolves a string resource through the application's base context, so it does not depend on
     * an Activity.
     */
    private String getString(int stringId) {
        return getApplication().getBaseContext().getString(stringId);
    }
}

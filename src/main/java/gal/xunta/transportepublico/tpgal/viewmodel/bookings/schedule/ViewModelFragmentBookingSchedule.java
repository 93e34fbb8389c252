/*
 * Schedules repeats of an existing booking over a date range, either with a daily frequency or
 * weekly on chosen days. scheduleBooking sends the stored session token, saves the token returned,
 * then posts the scheduling response. Any exception is posted to the failure LiveData instead. The
 * public fields hold the screen's current selection, defaulting to a range from tomorrow to 30
 * days ahead.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.bookings.schedule;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteBookingSchedulingRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteBookingSchedulingResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteFrequencyWeekly;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBooking;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewModelFragmentBookingSchedule extends ViewModelSuper {
    public Date dateFrom = ExtensionDate.addDays(new Date(), 1);
    public Date dateTo = ExtensionDate.addDays(new Date(), 30);
    /**
     * Mutable list owned by the view model, so the selection persists with it. scheduleBooking
     * uses its own daysOfWeek argument, not this list.
     */
    public final List<Integer> daysOfWeekSelected = new ArrayList<>();

    public final MutableLiveData<EntityRemoteBookingSchedulingResponse> resultScheduleBookingSuccess = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultScheduleBookingFailure = new MutableLiveData<>();

    public ViewModelFragmentBookingSchedule(Application application) {
        super(application);
    }

    /**
     * Inside the runnable, the parameters dateFrom and dateTo shadow the fields of the same name,
     * so the values sent are those passed in.
     */
    public void scheduleBooking(final EntityRemoteBooking booking, final Date dateFrom, final Date dateTo, final Integer frequencyDaily, final Integer weekly, final List<Integer> daysOfWeek) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRemoteBookingSchedulingRequest request;
                    // Exactly one frequency is sent. A non-null frequencyDaily sends no weekly
                    // part. A null one sends weekly together with daysOfWeek.
                    EntityRemoteResponseWrapper<EntityRemoteBookingSchedulingResponse> response =
                            execute(RepositoryRemoteBooking.getImplementation().scheduleBooking("Bearer " + RepositoryPreferences.getSessionToken(),
                                    request = new EntityRemoteBookingSchedulingRequest(booking.getBookingId(),
                                    ExtensionDate.toDaySlashMonthSlashYear(dateFrom),
                                    ExtensionDate.toDaySlashMonthSlashYear(dateTo),
                                    frequencyDaily,
                                    frequencyDaily == null ? new EntityRemoteFrequencyWeekly(weekly, daysOfWeek) : null)));

                    // The new token is stored before success is posted. A response with no results
                    // or no token throws here and is reported as a failure.
                    RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                    resultScheduleBookingSuccess.postValue(response.getResults());
                } catch (Exception e) {
                    resultScheduleBookingFailure.postValue(e);
                }
            }
        });
    }
}

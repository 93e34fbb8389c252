/*
 * Loads the user's bookings page by page for a date window, starting today and ending one month
 * later, and reports them through LiveData. Each call sends the stored session token and refreshes
 * it from the first returned booking. A success posts the list and any exception posts to the
 * failure LiveData.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.bookings;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBooking;

import java.util.Date;
import java.util.List;

public class ViewModelFragmentBookingsList extends ViewModelBooking {
    /**
     * Sent as the page size of every request, so callers page through results 10 at a time by
     * pageNumber.
     */
    public final int pageSize = 10; // fixed items per page

    /**
     * Public and mutable so the screen can change the window. Both dates are read when the request
     * is built, not when the view model is created.
     */
    public Date initDate = new Date();
    public Date endDate = ExtensionDate.addMonths(new Date(), 1);

    public final MutableLiveData<List<EntityRemoteBooking>> resultGetBookingsSuccess = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultGetBookingsFailure = new MutableLiveData<>();

    public ViewModelFragmentBookingsList(Application application) {
        super(application);
    }

    public void getBookings(final int pageNumber) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRemoteResponseWrapper<List<EntityRemoteBooking>> response = execute(RepositoryRemoteBooking.getImplementation().getUserBookings("Bearer " + RepositoryPreferences.getSessionToken(), pageNumber, pageSize,
                            ExtensionDate.toDaySlashMonthSlashYear(initDate),
                            ExtensionDate.toDaySlashMonthSlashYear(endDate)));

                    // The token is refreshed only when the first booking carries one. An empty
                    // page keeps the old token and still posts an empty list.
                    if (response != null && response.getResults() != null && response.getResults().size() > 0 &&
                            response.getResults().get(0) != null && response.getResults().get(0).getToken() != null) {
                        RepositoryPreferences.saveSessionToken(response.getResults().get(0).getToken().getToken());
                    }

                    // If response were null, getResults would throw here, and the catch would
                    // report it as a failure.
                    resultGetBookingsSuccess.postValue(response.getResults());
                } catch (Exception e) {
                    resultGetBookingsFailure.postValue(e);
                }
            }
        });
    }
}

/*
 * Asks the booking service how many bookings are still unrated for the stored session token and
 * delivers that count as an Integer. The token from RepositoryPreferences is sent as a Bearer
 * authorization value.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingUnratedResponse;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBooking;

public class GetUnratedBookingsTask extends GenericTask<Void, Void, Integer> {

    public GetUnratedBookingsTask(Context context, ListenerTask<Integer> listenerTask) {
        super(context, listenerTask, false, "");
    }

    @Override
    protected Integer doInBackground(Void... params) {

        try {
            RepositoryRemoteBooking.Interface remoteRepository = RepositoryRemoteBooking.getImplementation();

            // For a non-2xx answer Retrofit's body() is null, so the ternary below returns null.
            // Any thrown exception is swallowed without logging and also yields null.
            EntityRemoteResponseWrapper<EntityRemoteBookingUnratedResponse> response = remoteRepository
                    .getUnratedBookings("Bearer " + RepositoryPreferences.getSessionToken())
                    .execute()
                    .body();

            return (response != null) ? response.getResults().getUnratedBookings() : null;

        } catch (Exception e) {
            return null;
        }

    }
}

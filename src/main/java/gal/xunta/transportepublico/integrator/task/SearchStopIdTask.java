/*
 * Fetches a single stop by its numeric id and converts it into a Stop with an optional address and
 * location and its departure time. The id comes from the first execute argument and is sent with
 * the API token from PreferencesUtils, and the Retrofit call runs synchronously. A non-2xx status,
 * a missing body or an exception returns null, and exceptions are logged.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStop;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBusStops;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import retrofit2.Response;

public class SearchStopIdTask extends GenericTask<Integer, Void, Stop> {

    public SearchStopIdTask(Context context, ListenerTask<Stop> listenerTask) {
        super(context, listenerTask);
    }

    @Override
    protected Stop doInBackground(Integer... integers) {

        try {
            // An empty argument array throws here, and the catch turns it into null.
            Integer stopId = integers[0];

            Response<EntityRemoteResponseWrapper<EntityRemoteSaegalStop>> response = RepositoryRemoteBusStops.getImplementation()
                    .getSaegalStopByStopId(PreferencesUtils.getApiToken(), stopId)
                    .execute();

            // Checking body() as well as isSuccessful keeps an empty 2xx body from failing on
            // getResults().
            if (response.isSuccessful() && response.body() != null) {

                EntityRemoteSaegalStop remoteStop = response.body().getResults();

                // Address and location are built only when present, so a stop lacking either still
                // maps, and coordinates are narrowed from double to float. The same conversion
                // appears in the journey and stop-search tasks, so a change to Stop's constructor
                // affects all three.
                return new Stop(
                        remoteStop.getId(),
                        remoteStop.getName(),
                        (remoteStop.getAddress() != null) ? new Address(
                                remoteStop.getAddress().getProvince(),
                                remoteStop.getAddress().getMunicipality(),
                                remoteStop.getAddress().getRoadType(),
                                remoteStop.getAddress().getAddress(),
                                remoteStop.getAddress().getPostalCode(),
                                remoteStop.getAddress().getPortalNumber(),
                                remoteStop.getAddress().getStateMsg()
                        ) : null,
                        (remoteStop.getLocation() != null) ? new Location(
                                (float) remoteStop.getLocation().getLatitude(),
                                (float) remoteStop.getLocation().getLongitude()
                        ) : null,
                        remoteStop.getDepartureTime());
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }

        return null;
    }
}

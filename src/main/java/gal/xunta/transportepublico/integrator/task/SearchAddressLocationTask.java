/*
 * Geocodes a chosen Address into a Location by sending all seven of its fields to
 * getLocationByAddress and reading back a latitude and longitude. The call runs synchronously on
 * the background thread. A non-2xx status returns null, and any exception is logged before null is
 * returned.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteGetLocationByAddressRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteLocation;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBusStops;

import retrofit2.Response;

public class SearchAddressLocationTask extends GenericTask<Address, Void, Location> {

    public SearchAddressLocationTask(Context context, ListenerTask<Location> listenerTask) {
        super(context, listenerTask);
    }

    public SearchAddressLocationTask(Context context, ListenerTask<Location> listenerTask, boolean showProgressIndicator, String progressMsg) {
        super(context, listenerTask, showProgressIndicator, progressMsg);
    }

    @Override
    protected Location doInBackground(Address... addresses) {
        try {
            Address address = addresses[0];

            // Here the postal code precedes the street text, whereas the tasks that build an
            // Address from remote data pass the street text first; the request constructor's
            // parameter order decides which value lands in which field.
            EntityRemoteGetLocationByAddressRequest request = new EntityRemoteGetLocationByAddressRequest(
                    address.getProvince(),
                    address.getMunicipality(),
                    address.getRoadType(),
                    address.getPostalCode(),
                    address.getAddress(),
                    address.getPortalNumber(),
                    address.getStateMsg());

            Response<EntityRemoteResponseWrapper<EntityRemoteLocation>> response;

            response = RepositoryRemoteBusStops
                    .getImplementation()
                    .getLocationByAddress(request)
                    .execute();

            if (response.isSuccessful()) {

                EntityRemoteLocation remoteLocation = response.body().getResults();

                // The double coordinates are narrowed to float, which keeps about seven
                // significant digits, enough for a degree value such as 42.87 carried to five
                // decimals.
                return new Location(
                        (float) remoteLocation.getLatitude(),
                        (float) remoteLocation.getLongitude());
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }

        return null;
    }
}

/*
 * Searches stops by name, city and an optional location with a radius, and returns them as Stop
 * objects. The StopCriteria is translated into an EntityRemoteSaegalStopCriteria and sent to
 * getSaegalStopsByCriteria synchronously. Each remote stop is then copied into a Stop with an
 * optional address and location. A non-2xx status returns null directly, and exceptions are logged
 * and also give null.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.StopCriteria;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteLocation;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStopCriteria;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBusStops;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SearchStopTask extends GenericTask<StopCriteria, Void, List<Stop>> {

    public SearchStopTask(Context context, ListenerTask<List<Stop>> listenerTask) {
        super(context, listenerTask);
    }

    public SearchStopTask(Context context, ListenerTask<List<Stop>> listenerTask, boolean showProgressIndicator, String progressMsg) {
        super(context, listenerTask, showProgressIndicator, progressMsg);
    }

    @Override
    protected List<Stop> doInBackground(StopCriteria... criterias) {
        try {
            // Only the first criteria argument is read; an empty array throws and ends in null.
            StopCriteria criteria = criterias[0];

            // The first field is left null, and the name and city id are copied as given. A
            // location becomes an EntityRemoteLocation and a radius is turned into a Long with
            // Long.valueOf, each only when present, leaving nulls in those fields otherwise.
            EntityRemoteSaegalStopCriteria remoteCriteria = new EntityRemoteSaegalStopCriteria(
                    null,
                    criteria.getName(),
                    criteria.getCityId(),
                    (criteria.getLocation() != null) ? new EntityRemoteLocation(
                            criteria.getLocation().getLatitude(),
                            criteria.getLocation().getLongitude()) : null,
                    (criteria.getLocationRadius() != null) ? Long.valueOf(criteria.getLocationRadius()) : null
            );

            Response<EntityRemoteResponseWrapper<List<EntityRemoteSaegalStop>>> response;

            response = RepositoryRemoteBusStops
                    .getImplementation()
                    .getSaegalStopsByCriteria(remoteCriteria)
                    .execute();

            if (response.isSuccessful()) {

                // isSuccessful alone does not rule out an empty body; a null body or a null
                // results list throws a NullPointerException, which the catch turns into null.
                List<EntityRemoteSaegalStop> remoteStops = response.body().getResults();

                List<Stop> result = new ArrayList<>();

                for (EntityRemoteSaegalStop remoteStop : remoteStops) {

                    // Each remote stop keeps its id, name and departure time; the address and
                    // location are null-guarded, and the coordinates are narrowed from double to
                    // float.
                    result.add(new Stop(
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
                            remoteStop.getDepartureTime()));
                }

                return result;
            }
        } catch (Exception e) {
            // A failure while converting any one stop discards the whole list, because the
            // exception leaves the loop before result is returned.
            Log.e("", "", e);
        }

        return null;
    }
}

/*
 * Loads the journeys of a line, optionally narrowed to a direction and a journey, and rebuilds the
 * nested remote structure as app models. Each journey holds timetables per direction, each
 * timetable holds journey summaries, and each summary holds its stops with address and location.
 * doInBackground records a 401 status in error401 so that GenericTask.onPostExecute can route a
 * failed request to failLogin. Any exception, from the network call or from the mapping, is logged
 * and leaves the result null.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.Direction;
import gal.xunta.transportepublico.model.Journey;
import gal.xunta.transportepublico.model.JourneySummary;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.Timetable;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalJourney;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalJourneySummary;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalTimeTable;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteLine;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetLineJourneysTask extends GenericTask<String, Void, List<Journey>> {

    /**
     * Shows the generic loading dialog, so context must not be null.
     */
    public GetLineJourneysTask(Context context, ListenerTask<List<Journey>> listenerTask) {
        super(context, listenerTask);
    }

    public GetLineJourneysTask(Context context, ListenerTask<List<Journey>> listenerTask, boolean hasProgress, String txtWait) {
        super(context, listenerTask, hasProgress, txtWait);
    }

    @Override
    protected List<Journey> doInBackground(String... params) {
        List<Journey> result = null;
        try {
            // params[0] is required: calling execute with no arguments throws here, is caught, and
            // ends as failTask. Trailing ids fall back to null, so execute("12") queries by line
            // only and execute("12", "3") adds the direction without a journey id.
            String lineId = params[0];
            String directionId = params.length > 1 ? params[1] : null;
            String journeyId = params.length > 2 ? params[2] : null;
            Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalJourney>>> request =
                    RepositoryRemoteLine.getImplementation().getSaegalJourneysByLineIdAndDirectionIdAndJourneyId(PreferencesUtils.getApiToken(), lineId, directionId, journeyId);
            Response<EntityRemoteResponseWrapper<List<EntityRemoteSaegalJourney>>> response = request.execute();
            // This is set before the success check so that an unauthorised reply, which returns
            // null below, is reported as a login failure; a thrown network error leaves it false.
            error401 = response.code() == 401;
            // A 2xx response with an empty body is treated like a failure.
            if (response.isSuccessful() && response.body() != null) {
                List<EntityRemoteSaegalJourney> entityJourneysList = response.body().getResults();
                // result is assigned only after every nested map completes, so an exception at any
                // level discards the whole list rather than returning part of it.
                result = ExtensionList.map(entityJourneysList, new ExtensionList.Mapper<EntityRemoteSaegalJourney, Journey>() {
                    @Override
                    public Journey map(EntityRemoteSaegalJourney journey) {
                        return new Journey(
                                journey.getLineId(),
                                null,
                                ExtensionList.map(journey.getTimeTable(), new ExtensionList.Mapper<EntityRemoteSaegalTimeTable, Timetable>() {
                                    @Override
                                    public Timetable map(EntityRemoteSaegalTimeTable time) {
                                        return new Timetable(
                                                time.getDirection() != null ? new Direction(time.getDirection().getId(), time.getDirection().getName(), null) : null,
                                                ExtensionList.map(time.getJourneys(), new ExtensionList.Mapper<EntityRemoteSaegalJourneySummary, JourneySummary>() {
                                                    @Override
                                                    public JourneySummary map(EntityRemoteSaegalJourneySummary journeySum) {
                                                        return new JourneySummary(
                                                                journeySum.getId(),
                                                                journeySum.getDepartureTime(),
                                                                journeySum.getDepartureStopId(),
                                                                journeySum.getDepartureStopName(),
                                                                ExtensionList.map(journeySum.getStops(), new ExtensionList.Mapper<EntityRemoteSaegalStop, Stop>() {
                                                                    @Override
                                                                    public Stop map(EntityRemoteSaegalStop stop) {
                                                                        return new Stop(
                                                                                stop.getId(),
                                                                                stop.getName(),
                                                                                stop.getAddress() != null ? new Address(stop.getAddress().getProvince(), stop.getAddress().getMunicipality(), stop.getAddress().getRoadType(), stop.getAddress().getAddress(), stop.getAddress().getPostalCode(), stop.getAddress().getPortalNumber(), stop.getAddress().getStateMsg()) : null,
                                                                                stop.getLocation() != null ? new Location((float) stop.getLocation().getLatitude(), (float) stop.getLocation().getLongitude()) : null,
                                                                                stop.getDepartureTime());
                                                                    }
                                                                })
                                                        );
                                                    }
                                                })
                                        );
                                    }
                                })
                        );
                    }
                });
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return result;
    }
}

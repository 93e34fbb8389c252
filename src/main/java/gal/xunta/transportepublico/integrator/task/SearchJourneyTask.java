/*
 * Searches journeys for a line, direction, journey id and date, and converts the nested response
 * into the app's Journey model. The criteria are packed into an EntityRemoteSaegalJourneyCriteria,
 * with the date string parsed by ExtensionString.toDate, and sent with the API token from
 * PreferencesUtils. The result is built by four nested ExtensionList.map calls: each journey holds
 * timetables, each timetable holds journey summaries, and each summary holds its stops. The
 * inherited error401 flag records an unauthorized answer, and a non-2xx status, an empty body or
 * an exception yields null.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.Direction;
import gal.xunta.transportepublico.model.Journey;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.JourneySummary;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.Timetable;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionString;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalJourney;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalJourneyCriteria;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalJourneySummary;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalTimeTable;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteLine;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.List;

import retrofit2.Response;

public class SearchJourneyTask extends GenericTask<JourneyCriteria, Void, List<Journey>> {

    private static final String TAG = "SearchJourneyTask";

    public SearchJourneyTask(Context context, ListenerTask<List<Journey>> listenerTask) {
        super(context, listenerTask);
    }

    public SearchJourneyTask(Context context, ListenerTask<List<Journey>> listenerTask, boolean showProgressIndicator, String progressMsg) {
        super(context, listenerTask, showProgressIndicator, progressMsg);
    }

    @Override
    protected List<Journey> doInBackground(final JourneyCriteria... criterias) {
        try {
            // Only the first criteria object is read; an empty argument array throws and ends in
            // null through the catch.
            JourneyCriteria criteria = criterias[0];

            Response<EntityRemoteResponseWrapper<List<EntityRemoteSaegalJourney>>> response = RepositoryRemoteLine.getImplementation()
                    .getSaegalJourneysByCriteria(PreferencesUtils.getApiToken(), new EntityRemoteSaegalJourneyCriteria(criteria.getLineId(), criteria.getDirectionId(), criteria.getJourneyId(), ExtensionString.toDate(criteria.getDate())))
                    .execute();

            // Assigned from the status code before any mapping, so a 401 stays flagged even though
            // null is returned; if execute() throws, this line is not reached.
            error401 = response.code() == 401;
            if (response.isSuccessful() && response.body() != null) {

                // Checking body() for null as well as isSuccessful keeps an empty 2xx response
                // from failing on getResults().
                return ExtensionList.map(response.body().getResults(), new ExtensionList.Mapper<EntityRemoteSaegalJourney, Journey>() {
                    @Override
                    public Journey map(EntityRemoteSaegalJourney value) {
                        // The second constructor argument is passed as null; only the line id and
                        // the mapped timetable list come from the response.
                        return new Journey(
                                value.getLineId(),
                                null,
                                ExtensionList.map(value.getTimeTable(), new ExtensionList.Mapper<EntityRemoteSaegalTimeTable, Timetable>() {
                                    // Each nested mapper names its parameter value, which shadows
                                    // the enclosing one, so at any level value is that level's
                                    // element; renaming one means checking every use inside that
                                    // block.
                                    @Override
                                    public Timetable map(EntityRemoteSaegalTimeTable value) {
                                        // A missing direction gives a Timetable with a null
                                        // Direction instead of a NullPointerException, and the
                                        // Direction's third argument is passed as null.
                                        return new Timetable(
                                                (value.getDirection() != null) ? new Direction(
                                                        value.getDirection().getId(),
                                                        value.getDirection().getName(),
                                                        null) : null,
                                                ExtensionList.map(value.getJourneys(), new ExtensionList.Mapper<EntityRemoteSaegalJourneySummary, JourneySummary>() {
                                                    @Override
                                                    public JourneySummary map(EntityRemoteSaegalJourneySummary value) {
                                                        // Summary fields, including the departure time, are
                                                        // copied unchanged, with no parsing or reformatting
                                                        // here.
                                                        return new JourneySummary(
                                                                value.getId(),
                                                                value.getDepartureTime(),
                                                                value.getDepartureStopId(),
                                                                value.getDepartureStopName(),
                                                                ExtensionList.map(value.getStops(), new ExtensionList.Mapper<EntityRemoteSaegalStop, Stop>() {
                                                                    @Override
                                                                    public Stop map(EntityRemoteSaegalStop value) {
                                                                        // Address and location are each guarded against
                                                                        // null, so a stop without them still maps; the
                                                                        // coordinates are narrowed from double to float.
                                                                        return new Stop(
                                                                                value.getId(),
                                                                                value.getName(),
                                                                                (value.getAddress() != null) ? new Address(
                                                                                        value.getAddress().getProvince(),
                                                                                        value.getAddress().getMunicipality(),
                                                                                        value.getAddress().getRoadType(),
                                                                                        value.getAddress().getAddress(),
                                                                                        value.getAddress().getPostalCode(),
                                                                                        value.getAddress().getPortalNumber(),
                                                                                        value.getAddress().getStateMsg()
                                                                                ) : null,
                                                                                (value.getLocation() != null) ? new Location(
                                                                                        (float) value.getLocation().getLatitude(),
                                                                                        (float) value.getLocation().getLongitude()
                                                                                ) : null,
                                                                                value.getDepartureTime());
                                                                    }
                                                                }));
                                                    }
                                                }));
                                    }
                                }));
                    }
                });
            }
        } catch (Exception e) {
            // A failure in the call or at any mapping level, such as a NullPointerException from a
            // nested element, is logged, and the method returns null rather than a partial list.
            Log.e("", "", e);
        }

        return null;
    }
}

/*
 * Loads the schedule entries for one stop and converts each into a SchedulingInfo holding line,
 * direction, journey, origin and destination data, four timing strings and a distance. The stop id
 * arrives as the first execute argument and is sent with the API token read from PreferencesUtils.
 * The request runs synchronously, and the inherited error401 flag records an unauthorized answer.
 * Any other failure, including a parse error in a single entry, yields null.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.SchedulingInfo;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionString;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStopSchedule;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBusStops;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.List;

import retrofit2.Response;

public class GetStopSchedulingTask extends GenericTask<String, Void, List<SchedulingInfo>> {

    public GetStopSchedulingTask(Context context, ListenerTask<List<SchedulingInfo>> listenerTask) {
        super(context, listenerTask);
    }

    public GetStopSchedulingTask(Context context, ListenerTask<List<SchedulingInfo>> listenerTask, boolean showProgressIndicator, String progressMsg) {
        super(context, listenerTask, showProgressIndicator, progressMsg);
    }

    @Override
    protected List<SchedulingInfo> doInBackground(String... strings) {
        try {
            // Only the first argument is used; calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException, which the catch turns into null.
            String stopId = strings[0];

            Response<EntityRemoteResponseWrapper<List<EntityRemoteSaegalStopSchedule>>> response = RepositoryRemoteBusStops.getImplementation()
                    .getSaegalStopSchedulesByStopId(PreferencesUtils.getApiToken(), stopId)
                    .execute();

            // Set before the success check so that a 401 is flagged even though the result is then
            // null; if execute() throws, this assignment is skipped and the flag keeps its earlier
            // value.
            error401 = response.code() == 401;
            if (response.isSuccessful() && response.body() != null) {

                return ExtensionList.map(response.body().getResults(), new ExtensionList.Mapper<EntityRemoteSaegalStopSchedule, SchedulingInfo>() {
                    @Override
                    public SchedulingInfo map(EntityRemoteSaegalStopSchedule value) {
                        // Each numeric field arrives as text and is parsed with Integer.valueOf,
                        // so "0451" becomes 451, but an empty or non-numeric id throws and
                        // discards the whole list. Aimed times are reformatted with the
                        // hour-and-minute formatter, expected times with the formatter whose name
                        // carries a T separator and seconds, and the distance is copied unchanged.
                        return new SchedulingInfo(
                                Integer.valueOf(value.getStopId()),
                                Integer.valueOf(value.getLineId()),
                                value.getLineName(),
                                Integer.valueOf(value.getDirectionId()),
                                value.getDirectionName(),
                                Integer.valueOf(value.getJourneyId()),
                                Integer.valueOf(value.getStopOriginId()),
                                value.getStopOriginName(),
                                value.getStopOriginShortName(),
                                Integer.valueOf(value.getStopDestinationId()),
                                value.getStopDestinationName(),
                                value.getStopDestinationShortName(),
                                ExtensionDate.toYearDashMonthDashDayAndHourColonMinute(ExtensionString.toDate(value.getAimedArrivalTime())),
                                ExtensionDate.toYearDashMonthDashDayAndHourColonMinute(ExtensionString.toDate(value.getAimedDepartureTime())),
                                ExtensionDate.toYearDashMonthDashDayLetterTHourColonMinuteColonSecond(ExtensionString.toDate(value.getExpectedArrivalTime())),
                                ExtensionDate.toYearDashMonthDashDayLetterTHourColonMinuteColonSecond(ExtensionString.toDate(value.getExpectedDepartureTime())),
                                value.getDistanceFromStop());
                    }
                });
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }

        return null;
    }
}

/*
 * Fetches a line by id, optionally limited to one direction, and converts the remote line into a
 * Line model with its operator, directions and route points. Only the first line of the response
 * is kept. An empty result, a failed or empty response, or any exception yields null, which
 * GenericTask.onPostExecute reports as failTask because error401 is never set here.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Direction;
import gal.xunta.transportepublico.model.Line;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.Operator;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteLocation;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalLine;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalLineDirection;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteLine;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetLineWithDirectionTask extends GenericTask<String, Void, Line> {

    private static final String TAG = "GetLineTask";

    public GetLineWithDirectionTask(Context context, ListenerTask<Line> listenerTask) {
        // The two-argument super constructor asks for a progress dialog with the default message,
        // which requires a non-null context; GetLineTask creates this class through this
        // constructor.
        super(context, listenerTask);
    }

    @Override
    protected Line doInBackground(String... params) {
        Line result = null;
        try {
            // lineId must be present; directionId is null when only one parameter is passed, as in
            // execute("5") versus execute("5", "2").
            String lineId = params[0];
            String directionId = params.length > 1 ? params[1] : null;
            Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalLine>>> request =
                    RepositoryRemoteLine.getImplementation().getSaegalLineByLineIdAndDirectionId(PreferencesUtils.getApiToken(), lineId, directionId);
            Response<EntityRemoteResponseWrapper<List<EntityRemoteSaegalLine>>> response = request.execute();
            if (response.isSuccessful() && response.body() != null) {
                List<EntityRemoteSaegalLine> entityLinesList = response.body().getResults();
                List<Line> linesList = ExtensionList.map(entityLinesList, new ExtensionList.Mapper<EntityRemoteSaegalLine, Line>() {
                    @Override
                    public Line map(EntityRemoteSaegalLine line) {
                        return new Line(
                                line.getId(),
                                line.getCode(),
                                line.getName(),
                                line.getOperator() != null ? new Operator(line.getOperator().getId(), line.getOperator().getName()) : null,
                                line.getColor(),
                                ExtensionList.map(line.getDirections(), new ExtensionList.Mapper<EntityRemoteSaegalLineDirection, Direction>() {
                                    @Override
                                    public Direction map(EntityRemoteSaegalLineDirection direction) {
                                        // Directions here carry only an id and a name; the third
                                        // argument stays null.
                                        return new Direction(direction.getId(), direction.getName(), null);
                                    }
                                }),
                                ExtensionList.map(line.getRouteDefinition(), new ExtensionList.Mapper<EntityRemoteLocation, Location>() {
                                    @Override
                                    public Location map(EntityRemoteLocation location) {
                                        // Route points are converted from the remote coordinates
                                        // with a cast to float.
                                        return new Location((float) location.getLatitude(), (float) location.getLongitude());
                                    }
                                }));
                    }
                });
                // Every line in the response is mapped, but if two lines come back only index 0
                // reaches the listener and the other is dropped.
                if (linesList.size() > 0) {
                    result = linesList.get(0);
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return result;
    }
}

/*
 * Finds lines by city id and operator id and converts each into a Line with its operator, colour,
 * directions and route shape. The criteria and the API token from PreferencesUtils go to
 * getSaegalLinesByCriteria, which runs synchronously on the background thread. Mapping uses
 * ExtensionList.map at three levels: the lines, then each line's directions and its
 * route-definition points. The inherited error401 flag records an unauthorized answer, and other
 * failures yield null.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Direction;
import gal.xunta.transportepublico.model.Line;
import gal.xunta.transportepublico.model.LineCriteria;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.Operator;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteLocation;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalLine;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalLineCriteria;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalLineDirection;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteLine;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.List;

import retrofit2.Response;

public class SearchLineTask extends GenericTask<LineCriteria, Void, List<Line>> {

    private static final String TAG = "SearchLinesTask";

    public SearchLineTask(Context context, ListenerTask<List<Line>> listenerTask) {
        super(context, listenerTask);
    }

    @Override
    protected List<Line> doInBackground(LineCriteria... criterias) {
        try {
            // Only the first criteria argument is read; an empty array throws and the catch
            // returns null.
            LineCriteria criteria = criterias[0];

            Response<EntityRemoteResponseWrapper<List<EntityRemoteSaegalLine>>> response = RepositoryRemoteLine.getImplementation()
                    .getSaegalLinesByCriteria(PreferencesUtils.getApiToken(), new EntityRemoteSaegalLineCriteria(criteria.getCityId(), criteria.getOperatorId()))
                    .execute();

            // Set from the status code before the success check, so a 401 is flagged while the
            // result is null; an exception from execute() leaves the flag untouched.
            error401 = response.code() == 401;
            if (response.isSuccessful() && response.body() != null) {

                return ExtensionList.map(response.body().getResults(), new ExtensionList.Mapper<EntityRemoteSaegalLine, Line>() {
                    @Override
                    public Line map(EntityRemoteSaegalLine value) {
                        // The operator is optional: when the remote line has none, the Line gets a
                        // null Operator rather than failing. The code, name and colour are copied
                        // as received.
                        return new Line(
                                value.getId(),
                                value.getCode(),
                                value.getName(),
                                (value.getOperator() != null) ? new Operator(
                                        value.getOperator().getId(),
                                        value.getOperator().getName()) : null,
                                value.getColor(),
                                ExtensionList.map(value.getDirections(), new ExtensionList.Mapper<EntityRemoteSaegalLineDirection, Direction>() {
                                    @Override
                                    public Direction map(EntityRemoteSaegalLineDirection value) {
                                        // Directions carry only an id and a name, and the third
                                        // argument is passed as null.
                                        return new Direction(
                                                value.getId(),
                                                value.getName(),
                                                null);
                                    }
                                }),
                                ExtensionList.map(value.getRouteDefinition(), new ExtensionList.Mapper<EntityRemoteLocation, Location>() {
                                    @Override
                                    public Location map(EntityRemoteLocation value) {
                                        // Route-definition points are narrowed from double to
                                        // float, keeping about seven significant digits each.
                                        return new Location(
                                                (float) value.getLatitude(),
                                                (float) value.getLongitude());
                                    }
                                }));
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, including one thrown inside a nested mapping, is logged, and the
            // whole search returns null instead of a partial list.
            Log.e("", "", e);
        }

        return null;
    }
}

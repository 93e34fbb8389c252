/*
 * Fetches the operators returned by getAllOperators on the task's background thread and turns each
 * response entry into an Operator holding a numeric id and a name. The Retrofit call runs
 * synchronously with execute(), so doInBackground blocks until the server answers. A non-2xx
 * status returns null directly, and an empty body, a non-numeric id or a network error is logged
 * by the catch and also gives null.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Operator;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalOperatorOld;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteOperators;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class GetOperatorsTask extends GenericTask<Void, Void, List<Operator>> {

    private static final String TAG = "GetOperatorsTask";

    public GetOperatorsTask(Context context, ListenerTask<List<Operator>> listenerTask) {
        super(context, listenerTask);
    }

    public GetOperatorsTask(Context context, ListenerTask<List<Operator>> listenerTask, boolean showProgressIndicator, String progressMsg) {
        super(context, listenerTask, showProgressIndicator, progressMsg);
    }

    @Override
    protected List<Operator> doInBackground(Void... voids) {
        try {

            Response<EntityRemoteResponseWrapper<List<EntityRemoteSaegalOperatorOld>>> response;

            response = RepositoryRemoteOperators.getImplementation().getAllOperators().execute();

            if (response.isSuccessful()) {

                List<EntityRemoteSaegalOperatorOld> remoteOperators = response.body().getResults();

                List<Operator> result = new ArrayList<>();

                for (EntityRemoteSaegalOperatorOld remoteOperator : remoteOperators) {
                    // The remote id arrives as text, so Integer.parseInt turns "12" into 12, while
                    // a value like "12a" throws and the catch below drops the entire list to null.
                    result.add(new Operator(Integer.parseInt(remoteOperator.getId()), remoteOperator.getName()));
                }

                return result;
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }

        return null;
    }
}

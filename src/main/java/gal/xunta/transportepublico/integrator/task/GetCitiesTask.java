/*
 * Fetches all municipalities and converts each one into a CitiesResponse of its id and text,
 * handing the list to the listener through GenericTask.onPostExecute.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.CitiesResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteMunicipality;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteMunicipalities;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetCitiesTask extends GenericTask<Void, Void, List<CitiesResponse>> {

    private static final String TAG = "GetCitiesTask";

    public GetCitiesTask(Context context, ListenerTask<List<CitiesResponse>> listenerTask) {
        // Shows a progress dialog with the generic loading message, which needs a non-null
        // context.
        super(context, listenerTask);
    }

    public GetCitiesTask(Context context, ListenerTask<List<CitiesResponse>> listenerTask, boolean hasProgress, String txtWait) {
        super(context, listenerTask, hasProgress, txtWait);
    }

    @Override
    protected List<CitiesResponse> doInBackground(Void... voids) {
        List<CitiesResponse> result = null;
        try {
            Call<EntityRemoteResponseWrapper<List<EntityRemoteMunicipality>>> request =
                    RepositoryRemoteMunicipalities.getImplementation().getAllMunicipalities();
            Response<EntityRemoteResponseWrapper<List<EntityRemoteMunicipality>>> response = request.execute();
            // A non-2xx response leaves result null, so the listener gets failTask.
            if (response.isSuccessful()) {
                List<EntityRemoteMunicipality> results = response.body().getResults();
                // Because result is set before the loop, an empty results list reaches successTask
                // as an empty list. An exception inside the loop, such as a null results list,
                // returns whatever was added so far instead of null; only a null body, which
                // throws on the line above, keeps result null.
                result = new ArrayList<>();
                for(EntityRemoteMunicipality entityMunicipality: results){
                    result.add(new CitiesResponse(entityMunicipality.getId(), entityMunicipality.getText()));
                }
            }
        }
        catch(Exception e){
            Log.e("","",e);
        }
        return result;
    }
}

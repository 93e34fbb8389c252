/*
 * Requests an API token on a worker thread and saves the response's authorization header through
 * PreferencesUtils. The other tasks here read it back with getApiToken, so this task must finish
 * before they run.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteGetApiTokenRequest;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteApi;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import retrofit2.Call;
import retrofit2.Response;

public class GetApiToken extends GenericTask<Void, Void, String> {

    public GetApiToken(Context context, ListenerTask<String> listenerTask, boolean hasProgress, String txtWait) {
        super(context, listenerTask, hasProgress, txtWait);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;
        try{
            EntityRemoteGetApiTokenRequest entity = new EntityRemoteGetApiTokenRequest("YOUR_API_KEY");
            Call<Void> request = RepositoryRemoteApi.getImplementation().getApiToken(entity);
            Response<Void> response = request.execute();
            if (response.isSuccessful()){
                // A missing header gives null, which is still saved and then reported through
                // failTask; error401 is never set here, so failLogin is not reached.
                result = response.headers().get("authorization");
                PreferencesUtils.saveApiToken(result);
            }
        }
        catch(Exception e){
            Log.e("","",e);
        }
        return result;
    }
}

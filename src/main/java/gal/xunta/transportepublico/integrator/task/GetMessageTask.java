/*
 * Fetches the currently active message without any progress dialog and returns it as a single
 * entity, not a list.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteMessage;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteMessage;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import retrofit2.Call;
import retrofit2.Response;

public class GetMessageTask extends GenericTask<Void, Void, EntityRemoteMessage> {

    public GetMessageTask(Context context, ListenerTask<EntityRemoteMessage> listenerTask) {
        // Passing false skips the dialog, so the null message is never used and context is not
        // dereferenced here.
        super(context, listenerTask, false, null);
    }

    @Override
    protected EntityRemoteMessage doInBackground(Void... voids) {
        EntityRemoteMessage result = null;
        try{
            Call<EntityRemoteResponseWrapper<EntityRemoteMessage>> request = RepositoryRemoteMessage.getImplementation().getMessageActive(PreferencesUtils.getApiToken());
            Response<EntityRemoteResponseWrapper<EntityRemoteMessage>> response = request.execute();
            if (response.isSuccessful() && response.body() != null){
                // The wrapper holds one message rather than a list. A null here, a non-2xx
                // response or an empty body all reach the listener as failTask.
                result = response.body().getResults();
            }
        }
        catch(Exception e){
            Log.e("","",e);
        }
        return result;
    }
}

/*
 * Loads the contract list from the operators service on a background thread and publishes it
 * through one LiveData. Whether the cached web-services version is old decides which endpoint is
 * called.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.contracts;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteContract;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteOperators;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class ViewModelFragmentContracts extends ViewModelSuper
{
    /**
     * Receives the list on success, and null both on failure and when the result list is empty.
     */
    public MutableLiveData<List<EntityRemoteContract>> resultGetAllContracts = new MutableLiveData<>();

    public ViewModelFragmentContracts(@NonNull Application application)
    {
        super(application);
    }

    public void getAllContracts()
    {
        async(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    // The endpoint follows the web-services version, asked for when still unknown.
                    EntityRemoteResponseWrapper<List<EntityRemoteContract>> response = execute(
                            webServicesVersion().isOld() ? RepositoryRemoteOperators.getImplementation().oldVersionGetAllContracts() :
                            RepositoryRemoteOperators.getImplementation().getAllContracts()
                    );

                    // A null or empty result list is posted as null, so observers cannot tell "no
                    // contracts" apart from a failed call.
                    resultGetAllContracts.postValue(response.getResults() != null && response.getResults().size() != 0 ? response.getResults() : null);
                }
                catch (Exception e) {resultGetAllContracts.postValue(null);}
            }
        });
    }
}

/*
 * Asks the user service to start password recovery for an email on a background thread, and
 * reports the outcome through two LiveData.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteUser;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

@SuppressWarnings("ConstantConditions")
public class ViewModelActivityPassRecovery extends ViewModelSuper
{
    /**
     * A Void LiveData posted with null: observers react to the change itself, not to a value.
     */
    public final MutableLiveData<Void> resultPasswordRecoverySuccess = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultPasswordRecoveryFailure = new MutableLiveData<>();

    public ViewModelActivityPassRecovery(@NonNull Application application)
    {
        super(application);
    }

    public void passwordRecovery(String email)
    {
        async(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    // The response body is ignored, and any 2xx status counts as success. Every
                    // failure, server errors included, reaches the failure LiveData as the
                    // exception.
                    execute(RepositoryRemoteUser.getImplementation().passwordRecovery(email));
                    resultPasswordRecoverySuccess.postValue(null);
                }
                catch (Exception e) {resultPasswordRecoveryFailure.postValue(e);}
            }
        });
    }
}

/*
 * Fetches a string from the Rxpd service for the language chosen in preferences, on a background
 * thread, and posts either the string or the failure exception to two LiveData.
 * ViewModelActivityRegister inherits this behaviour.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRxpd;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

@SuppressWarnings("ConstantConditions")
public class ViewModelRxpd extends ViewModelSuper
{
    public final MutableLiveData<String> resultGetRxpdSuccess = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultGetRxpdFailure = new MutableLiveData<>();

    public ViewModelRxpd(@NonNull Application application)
    {
        super(application);
    }

    public void getRxpd()
    {
        async(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    // The language id is read when the call is made, so the text follows a
                    // language change only after a new call. A null result is still posted as a
                    // success.
                    String rxpd = execute(RepositoryRemoteRxpd.getImplementation().getRxpd(
                            RepositoryPreferences.getLanguage().getId()
                    )).getResults();

                    resultGetRxpdSuccess.postValue(rxpd);
                }
                catch (Exception e) {resultGetRxpdFailure.postValue(e);}
            }
        });
    }
}

/*
 * Registers a new account on a background thread and saves the returned session token together
 * with the details the user entered. It extends ViewModelRxpd, so the same view model can also
 * fetch the string that getRxpd loads. Success posts the returned token response. A failure parsed
 * from the server's error body goes to its own LiveData, and any other failure goes to a third
 * one.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServerError;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteRegisterRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteUser;
import gal.xunta.transportepublico.tpgal.model.task.TaskGetPushToken;

@SuppressWarnings("ConstantConditions")
public class ViewModelActivityRegister extends ViewModelRxpd
{
    public final MutableLiveData<EntityRemoteUserToken> resultRegisterSuccess = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultRegisterFailure = new MutableLiveData<>();
    public final MutableLiveData<EntityRemoteServerError> resultRegisterFailureServerError = new MutableLiveData<>();

    public ViewModelActivityRegister(@NonNull Application application)
    {
        super(application);
    }

    public void register(String email, String name, String lastName, String password, String identityNumber, int identityType, String phoneNumber)
    {
        async(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    // The request takes, in order: email, last name before name, push token,
                    // password, a literal 0, identity number and type, a literal 1, and phone
                    // number.
                    EntityRemoteUserToken user = execute(RepositoryRemoteUser.getImplementation().register(new EntityRemoteRegisterRequest(
                            email, lastName, name, new TaskGetPushToken().execute(), password, 0, identityNumber, identityType, 1, phoneNumber
                    ))).getResults();

                    // If the response has no token, this throws before any detail is saved, and
                    // the plain failure LiveData receives the exception.
                    RepositoryPreferences.saveSessionToken(user.getToken().getToken());
                    // Unlike login, the saved details are the values the user entered, not values
                    // read back from the server.
                    RepositoryPreferences.saveUserIdentityDocument(identityNumber);
                    RepositoryPreferences.saveUserIdentityDocumentType(identityType);
                    RepositoryPreferences.saveUserName(name);
                    RepositoryPreferences.saveUserLastName(lastName);
                    RepositoryPreferences.saveUserEmail(email);
                    RepositoryPreferences.saveUserPhoneNumber(phoneNumber);

                    resultRegisterSuccess.postValue(user);
                }
                catch (ExceptionServerError e) {resultRegisterFailureServerError.postValue(e.getServerError());}
                catch (Exception e) {resultRegisterFailure.postValue(e);}
            }
        });
    }
}

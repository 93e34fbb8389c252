/*
 * Signs a user in and then loads their profile on a background thread, storing the session and the
 * user's details in preferences. The login request carries the credentials, a push token and the
 * data-protection flag. Its token is saved so the profile call that follows can send it as a
 * Bearer value. The profile's token then replaces the saved one, and the profile fields are
 * stored. The outcome goes to one of three LiveData: the login response on success, the parsed
 * server error for failures the server describes, or any other exception.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServerError;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteLoginRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserData;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteUser;
import gal.xunta.transportepublico.tpgal.model.task.TaskGetPushToken;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

@SuppressWarnings("ConstantConditions")
public class ViewModelActivityLogin extends ViewModelSuper
{
    public final MutableLiveData<EntityRemoteUserToken> resultLoginSuccess = new MutableLiveData<>();
    public final MutableLiveData<EntityRemoteServerError> resultLoginFailureServerError = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultLoginFailure = new MutableLiveData<>();

    public ViewModelActivityLogin(@NonNull Application application)
    {
        super(application);
    }

    public void login(String email, String password, boolean checkDataProtection)
    {
        async(new Runnable()
        {
            @Override public void run()
            {
                // An ExceptionServerError from either execute call goes to the server-error
                // LiveData. Every other exception goes to resultLoginFailure, including one from a
                // null result or token.
                try
                {
                    // The push token is obtained synchronously here. The checkDataProtection flag
                    // becomes 1 when true and 0 when false.
                    EntityRemoteUserToken user = execute(RepositoryRemoteUser.getImplementation().login(new EntityRemoteLoginRequest(
                            email, password, new TaskGetPushToken().execute(), 0, checkDataProtection ? 1 : 0
                    ))).getResults();

                    // This must be saved before the profile call, which reads the token back from
                    // preferences for its Bearer value.
                    RepositoryPreferences.saveSessionToken(user.getToken().getToken());

                    //--------------------------------------------------------------------------------
                    // Obtener perfil
                    //--------------------------------------------------------------------------------
                    EntityRemoteUserData profile = execute(RepositoryRemoteUser.getImplementation().profile(
                            "Bearer " + RepositoryPreferences.getSessionToken()
                    )).getResults();

                    // The profile token overwrites the login token. If the profile call fails, the
                    // login token stays saved but no success is posted.
                    RepositoryPreferences.saveSessionToken(profile.getToken().getToken());
                    RepositoryPreferences.saveUserIdentityDocument(profile.getIdentityNumber());
                    RepositoryPreferences.saveUserIdentityDocumentType(profile.getIdentityType());
                    RepositoryPreferences.saveUserName(profile.getName());
                    RepositoryPreferences.saveUserLastName(profile.getLastName());
                    RepositoryPreferences.saveUserEmail(profile.getEmail());
                    RepositoryPreferences.saveUserPhoneNumber(profile.getPhoneNumber());

                    // The login response is posted, not the profile, so observers receive the
                    // first call's token object.
                    resultLoginSuccess.postValue(user);
                }
                catch (ExceptionServerError e) {resultLoginFailureServerError.postValue(e.getServerError());}
                catch (Exception e) {resultLoginFailure.postValue(e);}
            }
        });
    }
}

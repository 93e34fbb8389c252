/*
 * Reads and updates the signed-in user's profile on background threads. Each call authenticates
 * with the session token from preferences, sent as a Bearer value. Each response carries a token
 * that replaces the saved one, so later calls send the newest. Reading copies every profile field
 * into preferences, while updating saves only the token. Each operation has its own success and
 * failure LiveData.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteModifyRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserData;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteUser;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

@SuppressWarnings("ConstantConditions")
public class ViewModelFragmentProfile extends ViewModelSuper
{
    public final MutableLiveData<EntityRemoteUserData> resultGetProfileSuccess = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultGetProfileFailure = new MutableLiveData<>();

    public final MutableLiveData<EntityRemoteUserData> resultUpdateProfileSuccess = new MutableLiveData<>();
    public final MutableLiveData<Exception> resultUpdateProfileFailure = new MutableLiveData<>();

    public ViewModelFragmentProfile(@NonNull Application application)
    {
        super(application);
    }

    public void getProfile()
    {
        async(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    // If the server rejects the saved token, the exception arrives in
                    // resultGetProfileFailure and nothing is saved.
                    EntityRemoteUserData user = execute(RepositoryRemoteUser.getImplementation().profile(
                            "Bearer " + RepositoryPreferences.getSessionToken()
                    )).getResults();

                    // The same seven values are saved as in the login flow, with the token first.
                    RepositoryPreferences.saveSessionToken(user.getToken().getToken());
                    RepositoryPreferences.saveUserIdentityDocument(user.getIdentityNumber());
                    RepositoryPreferences.saveUserIdentityDocumentType(user.getIdentityType());
                    RepositoryPreferences.saveUserName(user.getName());
                    RepositoryPreferences.saveUserLastName(user.getLastName());
                    RepositoryPreferences.saveUserEmail(user.getEmail());
                    RepositoryPreferences.saveUserPhoneNumber(user.getPhoneNumber());

                    resultGetProfileSuccess.postValue(user);
                }
                catch (Exception e) {resultGetProfileFailure.postValue(e);}
            }
        });
    }

    /**
     * identityType is an Integer here, unlike register's int, so it may be null. Both the current
     * password and the new one travel in the request body.
     */
    public void updateProfile(String name, String lastName, String password, String newPassword, String identityNumber, Integer identityType, String phoneNumber)
    {
        async(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    EntityRemoteUserData user = execute(RepositoryRemoteUser.getImplementation().profileUpdate(
                            "Bearer " + RepositoryPreferences.getSessionToken(),
                            new EntityRemoteModifyRequest(name, lastName, password, newPassword, identityNumber, identityType, phoneNumber)
                    )).getResults();

                    // Only the token is stored; the name, phone and other fields in preferences
                    // keep their old values until getProfile or login saves them again.
                    RepositoryPreferences.saveSessionToken(user.getToken().getToken());

                    // Posts the data the server returned, not the values passed in.
                    resultUpdateProfileSuccess.postValue(user);
                } catch (Exception e) {resultUpdateProfileFailure.postValue(e);}
            }
        });
    }
}

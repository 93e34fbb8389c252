/*
 * Clears the stored user session and signals completion through resultLogoutSuccess, so the screen
 * can react once logout has finished.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.main;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

public class ViewModelActivityMain extends ViewModelSuper {

    /**
     * Carries no payload; the value is always null, so observers treat any emission as the signal
     * that every stored user field has been cleared.
     */
    public final MutableLiveData<Void> resultLogoutSuccess = new MutableLiveData<>();

    public ViewModelActivityMain(@NonNull Application application) {
        super(application);
    }

    public void logout() {
        async(new Runnable() {
            @Override
            public void run() {
                // Each saved value, cards included, is reset to null in turn; the success signal
                // is posted only after the last one.
                RepositoryPreferences.saveSessionToken(null);
                RepositoryPreferences.saveUserIdentityDocument(null);
                RepositoryPreferences.saveUserIdentityDocumentType(null);
                RepositoryPreferences.saveUserName(null);
                RepositoryPreferences.saveUserLastName(null);
                RepositoryPreferences.saveUserEmail(null);
                RepositoryPreferences.saveUserPhoneNumber(null);
                RepositoryPreferences.saveCards(null);
                resultLogoutSuccess.postValue(null);
            }
        });
    }
}

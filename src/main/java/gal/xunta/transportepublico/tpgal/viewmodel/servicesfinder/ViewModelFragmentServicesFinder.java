/*
 * Prepares the search screen by fetching the server's deployment version and the important
 * warnings, each in its own async task. The version is written to a static field in
 * ViewModelConstants as well as posted, so it stays readable after this view model is gone.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityWebServicesVersion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteDeploymentInfo;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteWebServices;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelConstants;
import gal.xunta.transportepublico.tpgal.viewmodel.warning.ViewModelWarnings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewModelFragmentServicesFinder extends ViewModelWarnings {

    public MutableLiveData<EntityWebServicesVersion> resultGetWebServicesVersion = new MutableLiveData<>();
    public MutableLiveData<List<EntityRemoteWarning>>      resultGetImportantWarnings  = new MutableLiveData<>();
    public Date date;

    public ViewModelFragmentServicesFinder(@NonNull Application application) {
        super(application);
    }

    public void getWebServicesVersion() {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRemoteDeploymentInfo result = execute(RepositoryRemoteWebServices.getImplementation().getDeploymentInfo());
                    ViewModelConstants.WEB_SERVICES_VERSION = new EntityWebServicesVersion(result.getVersion());
                } catch (Exception ex) {
                    // On failure the stored version is reset to null rather than kept from an
                    // earlier call.
                    ViewModelConstants.WEB_SERVICES_VERSION = null;
                }
                // Posting happens after the try/catch, so observers get a value on both success
                // and failure.
                resultGetWebServicesVersion.postValue(ViewModelConstants.WEB_SERVICES_VERSION);
            }
        });
    }

    public void getImportantWarnings() {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    // The warnings come from the inherited
                    // getImportantWarningsAndDepartureExceptions; on error the exception is logged
                    // and an empty list is posted.
                    resultGetImportantWarnings.postValue(getImportantWarningsAndDepartureExceptions());
                } catch (Exception ex) {
                    Log.e("", "", ex);
                    resultGetImportantWarnings.postValue(new ArrayList<>());
                }
            }
        });
    }
}

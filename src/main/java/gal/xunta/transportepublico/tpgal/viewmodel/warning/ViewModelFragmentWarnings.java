/*
 * Fragment view model that runs the inherited merged warnings fetch on a background task and posts
 * either the sorted list or the thrown exception.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.warning;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;

import java.util.List;

public class ViewModelFragmentWarnings extends ViewModelWarnings {
    public MutableLiveData<List<EntityRemoteWarning>> downloadImportantWarningsSuccess = new MutableLiveData<>();
    public MutableLiveData<Exception> downloadImportantWarningsFailure = new MutableLiveData<>();

    public ViewModelFragmentWarnings(Application application) {
        super(application);
    }

    /**
     * Each call starts its own fetch and posts to exactly one of the two fields.
     */
    public void downloadImportantWarnings() {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadImportantWarningsSuccess.postValue(getImportantWarningsAndDepartureExceptions());
                } catch (Exception e) {
                    downloadImportantWarningsFailure.postValue(e);
                }
            }
        });
    }
}

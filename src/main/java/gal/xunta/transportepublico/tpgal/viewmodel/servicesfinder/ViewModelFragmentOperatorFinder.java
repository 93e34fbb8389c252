/*
 * Debounces an operator search box: each text change discards the previous timer and, for
 * non-blank text, schedules an autocomplete request two seconds later. Results go to
 * resultAutocomplete, where an empty list stands for blank text, a null result list or any
 * failure.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteOperator;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteOperators;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewModelFragmentOperatorFinder extends ViewModelSuper {

    public EntityRemoteOperator       selectedOperator;
    public MutableLiveData<List<EntityRemoteOperator>> resultAutocomplete    = new MutableLiveData<>();

    private Timer timer = null;

    public ViewModelFragmentOperatorFinder(@NonNull Application application) {
        super(application);
    }

    public void onTextChanged(final String text) {
        // Editing the text clears the previously chosen operator.
        selectedOperator = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (text != null && text.trim().length() > 0) {
            timer = new Timer("ViewModelFragmentOperatorFinder.timer(" + text + ")");
            // The 2000 ms delay is the debounce window; a new text change within it cancels this
            // timer before the task starts.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Unlike the stop finder, one endpoint is used whatever the web services
                        // version, and no result limit is passed.
                        EntityRemoteResponseWrapper<List<EntityRemoteOperator>> result = execute(RepositoryRemoteOperators.getImplementation().getAutocomplete(text));
                        resultAutocomplete.postValue(result.getResults() == null ? new ArrayList<EntityRemoteOperator>() : result.getResults());
                    } catch (Exception ex) {
                        resultAutocomplete.postValue(new ArrayList<EntityRemoteOperator>());
                    }
                }
            }, 2000);
        } else {
            resultAutocomplete.postValue(new ArrayList<EntityRemoteOperator>());
        }
    }

    @Override
    protected void onCleared() {
        // The timer's thread would otherwise outlive the screen, holding this view model.
        if (timer != null) {
            timer.cancel();
        }
    }
}

/*
 * Debounces typing in a stop search box. Each text change cancels the previous timer and, for
 * non-blank text, schedules an autocomplete request two seconds later, so only the last text typed
 * within that window is sent. The request uses the old or new bus stop endpoint depending on the
 * web services version, and results are posted through resultAutocomplete. When trips with a
 * transfer are wanted, municipality entries are filtered out. Typing clears the selected stop.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopType;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBusStops;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelConstants;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewModelFragmentLocationFinder extends ViewModelSuper {

    public EntityRemoteBusStop    selectedBusStop;
    public EntityTransferType     selectedTransferType = EntityTransferType.directTrip;
    public MutableLiveData<List<EntityRemoteBusStop>> resultAutocomplete    = new MutableLiveData<>();

    private Timer timer = null;

    public ViewModelFragmentLocationFinder(@NonNull Application application) {
        super(application);
    }

    public void onTextChanged(final String text) {
        // Typing invalidates any earlier pick, so a stop chosen for older text is not kept.
        selectedBusStop = null;
        // Cancelling drops the previous timer's task if it has not started yet; a task that is
        // already running still posts its result.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // Only text with a non-space character schedules a lookup; for example, "  " trims to
        // length 0 and goes to the else branch, which posts an empty list at once.
        if (text != null && text.trim().length() > 0) {
            // Each Timer runs its task on its own thread; the text in the name only labels that
            // thread.
            timer = new Timer("ViewModelFragmentServicesFinder.timer(" + text + ")");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        EntityRemoteResponseWrapper<List<EntityRemoteBusStop>> result;
                        // The endpoint is chosen when the task runs, not when it is scheduled.
                        if (webServicesVersion().isOld()) {
                            result = execute(RepositoryRemoteBusStops.getImplementation().oldVersionGetAutocomplete(text, ViewModelConstants.LOCATION_FINDER_AUTOCOMPLETE_MAX_RESULTS));
                        } else {
                            result = execute(RepositoryRemoteBusStops.getImplementation().getAutocomplete(text, ViewModelConstants.LOCATION_FINDER_AUTOCOMPLETE_MAX_RESULTS));
                        }
                        // A null result list becomes an empty list; otherwise the list is passed
                        // to ExtensionList.remove with the condition below.
                        resultAutocomplete.postValue(
                                result.getResults() == null ? new ArrayList<EntityRemoteBusStop>() : ExtensionList.remove(
                                        result.getResults(),
                                        new ExtensionList.Condition<EntityRemoteBusStop>() {
                                            @Override
                                            public boolean isSatisfied(EntityRemoteBusStop item) {
                                                // selectedTransferType is read when results arrive,
                                                // so a change made during the two-second wait
                                                // affects the filtering; with directTrip the
                                                // condition is never satisfied, so municipality
                                                // items are kept.
                                                return selectedTransferType == EntityTransferType.withTransfer
                                                        && item.getBusStopType() == EntityBusStopType.municipality;
                                            }
                                        }
                                )
                        );
                    } catch (Exception ex) {
                        // Any failure shows as an empty list, so the screen cannot tell "no
                        // matches" from a failed request.
                        resultAutocomplete.postValue(new ArrayList<EntityRemoteBusStop>());
                    }
                }
            }, 2000);
        } else {
            resultAutocomplete.postValue(new ArrayList<EntityRemoteBusStop>());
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

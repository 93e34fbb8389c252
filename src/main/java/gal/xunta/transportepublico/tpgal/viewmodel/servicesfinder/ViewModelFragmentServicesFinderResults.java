/*
 * Runs a service search for the chosen origin, destination, date, operator and service type and
 * posts one page of results. Direct trips go to the services repository through its old or new
 * endpoint, depending on the web services version. Trips with a transfer go to the transfer
 * repository, and each transfer is wrapped into an EntityRemoteService so the screen handles one
 * list type. totalResultsNumber is written in the task before the list is posted.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceFilter;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceType;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteOperator;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteTransfer;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteServices;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteTransfer;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewModelFragmentServicesFinderResults extends ViewModelSuper {
    public EntityServiceFilter                       filter;
    public MutableLiveData<List<EntityRemoteService>> resultSearch       = new MutableLiveData<>();
    /**
     * Stays 0 on failure. For direct trips it holds the total reported by the response; for
     * transfers it holds only the number of items in this page.
     */
    public int                                       totalResultsNumber  = 0;

    public ViewModelFragmentServicesFinderResults(@NonNull Application application) {
        super(application);
    }

    /**
     * A resultsPerPage of 0 becomes 2000 for the old direct search and the transfer search, but is
     * sent as 0 to the new direct search.
     */
    public void search(final EntityTransferType transferType, final EntityRemoteBusStop origin, final EntityRemoteBusStop destination, final Date date, final EntityRemoteOperator operator, final EntityServiceType serviceType, final int pageNumber, final int resultsPerPage) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so a failed search does not leave the count from an earlier
                    // one.
                    totalResultsNumber = 0;
                    // The transfer type picks the repository; any other value posts null, the same
                    // as a failure.
                    if (transferType == EntityTransferType.directTrip) {
                        EntityRemoteResponseWrapper<List<EntityRemoteService>> result;

                        if (webServicesVersion().isOld()) {
                            // A service type of all is sent as null, and the operator's id and
                            // type are null when no operator is chosen.
                            result = execute(
                                    RepositoryRemoteServices.getImplementation().oldVersionSearch(
                                            origin.getId(),
                                            destination.getId(),
                                            origin.getType(),
                                            destination.getType(),
                                            serviceType == EntityServiceType.all ? null : serviceType.getId(),
                                            operator != null ? operator.getId() : null,
                                            operator != null ? operator.getType() : null,
                                            date != null ? date.getTime() : null,
                                            null,
                                            pageNumber,
                                            resultsPerPage == 0 ? 2000 : resultsPerPage
                                    )
                            );
                        } else {
                            // The new endpoint receives the date in two consecutive arguments
                            // where the old one has a single date; otherwise the values match,
                            // except that a resultsPerPage of 0 is not replaced.
                            result = execute(
                                    RepositoryRemoteServices.getImplementation().search(
                                            origin.getId(),
                                            destination.getId(),
                                            origin.getType(),
                                            destination.getType(),
                                            serviceType == EntityServiceType.all ? null : serviceType.getId(),
                                            operator != null ? operator.getId() : null,
                                            operator != null ? operator.getType() : null,
                                            date != null ? date.getTime() : null,
                                            date != null ? date.getTime() : null,
                                            null,
                                            pageNumber,
                                            resultsPerPage
                                    )
                            );
                        }

                        // The count is taken from the response wrapper rather than from the size
                        // of the posted list.
                        totalResultsNumber = result.getTotalResults();
                        resultSearch.postValue(result.getResults() == null ? new ArrayList<EntityRemoteService>() : result.getResults());
                    } else if (transferType == EntityTransferType.withTransfer) {
                        // Transfer searches send no service type, operator or stop types, and the
                        // date fills two arguments as in the new direct search.
                        EntityRemoteResponseWrapper<List<EntityRemoteTransfer>> result = execute(
                                RepositoryRemoteTransfer.getImplementation().searchServicesWithTransfers(
                                        origin.getId(),
                                        destination.getId(),
                                        date != null ? date.getTime() : null,
                                        date != null ? date.getTime() : null,
                                        pageNumber,
                                        resultsPerPage == 0 ? 2000 : resultsPerPage
                                )
                        );

                        List<EntityRemoteService> results = new ArrayList<>();
                        // A null result list throws here and ends in the catch, which posts null.
                        for (EntityRemoteTransfer item : result.getResults()) {
                            results.add(new EntityRemoteService(item));
                        }
                        totalResultsNumber = results.size();
                        resultSearch.postValue(results);
                    } else {
                        resultSearch.postValue(null);
                    }
                } catch (Exception ex) {
                    // Any exception posts null, including a null origin or destination failing at
                    // getId(); observers must treat null as an error, not as an empty result.
                    resultSearch.postValue(null);
                }
            }
        });
    }
}

/*
 * Loads a service's detail from the remote services repository. When the service involves a
 * transfer, it also loads the connecting expedition's detail and attaches it to the first. A
 * second operation repeats the search for the same service between new origin and destination
 * stops, then fetches the detail of the first match. Both run inside async and publish through
 * LiveData, posting null (or a result with a null detail) instead of throwing.
 * ResultChangeOriginOrDestination pairs the requested stops with whatever detail was fetched.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicedetail;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopType;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServiceDetail;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteServices;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.Date;
import java.util.List;

public class ViewModelFragmentServiceDetail extends ViewModelSuper {

    public EntityRemoteService service;
    public Date date;
    public MutableLiveData<EntityRemoteServiceDetail>         resultGetDetail                = new MutableLiveData<>();
    public  MutableLiveData<ResultChangeOriginOrDestination>   resultChangeOriginOrDestination = new MutableLiveData<>();

    public ViewModelFragmentServiceDetail(@NonNull Application application) {
        super(application);
    }

    public void getDetail(final EntityRemoteService service) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    // The main detail is fetched first; if this call throws, the transfer lookup
                    // is skipped and null is posted.
                    EntityRemoteResponseWrapper<EntityRemoteServiceDetail> result = execute(RepositoryRemoteServices.getImplementation().detail(service.getId()));
                    // For a transfer, the second leg's detail is fetched by the destination
                    // expedition's id and stored on the first detail, so observers receive one
                    // object holding both legs.
                    if (service.hasTransfer()) {
                        EntityRemoteResponseWrapper<EntityRemoteServiceDetail> resultTransfer = execute(RepositoryRemoteServices.getImplementation().detail(service.getDestinationExpedition().getId()));
                        result.getResults().setTransferDetail(resultTransfer.getResults());
                    }
                    resultGetDetail.postValue(result.getResults());
                } catch (Exception ex) {
                    // Any failure posts null, including a failed transfer lookup after a
                    // successful main one, so observers cannot tell partial success from total
                    // failure.
                    resultGetDetail.postValue(null);
                }
            }
        });
    }

    public void changeOriginOrDestination(final EntityRemoteService.BusStop origin, final EntityRemoteService.BusStop destination, final Date date, final EntityRemoteService service) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRemoteResponseWrapper<List<EntityRemoteService>> result;
                    // The old and new search endpoints take different argument lists, and the new
                    // one has an extra null before the service id. Both treat origin and
                    // destination as plain bus stops, pass no service type or operator, pass this
                    // service's id and ask for page 1 with 10 results.
                    if (webServicesVersion().isOld()) {
                        result = execute(RepositoryRemoteServices.getImplementation().oldVersionSearch(origin.getId(), destination.getId(), EntityBusStopType.busstop.name(), EntityBusStopType.busstop.name(), null, null, null, date != null ? date.getTime() : null, service.getId(), 1, 10));
                    } else {
                        result = execute(RepositoryRemoteServices.getImplementation().search(origin.getId(), destination.getId(), EntityBusStopType.busstop.name(), EntityBusStopType.busstop.name(), null, null, null, date != null ? date.getTime() : null, null, service.getId(), 1, 10));
                    }
                    // An empty or missing result list is turned into an exception so it follows
                    // the same path as a network failure.
                    if (result.getResults() == null || result.getResults().size() == 0) {
                        throw new Exception("result.getResults() == null || result.getResults().size() == 0");
                    }
                    // Only the first match is used, and its detail is fetched by a second call
                    // inside the same try, so a failure there also lands in the catch.
                    resultChangeOriginOrDestination.postValue(
                            new ViewModelFragmentServiceDetail.ResultChangeOriginOrDestination(
                                    origin,
                                    destination,
                                    execute(RepositoryRemoteServices.getImplementation().detail(result.getResults().get(0).getId())).getResults()
                            )
                    );
                } catch (Exception ex) {
                    // The stops are still reported on failure so the observer knows which change
                    // was attempted; the null detail marks it as failed.
                    resultChangeOriginOrDestination.postValue(
                            new ViewModelFragmentServiceDetail.ResultChangeOriginOrDestination(
                                    origin,
                                    destination,
                                    null
                            )
                    );
                }
            }
        });
    }

    /**
     * Built only inside this view model; the fields are set once in the constructor and exposed
     * through getters with no setters.
     */
    public static class ResultChangeOriginOrDestination {
        private EntityRemoteService.BusStop        origin;
        private EntityRemoteService.BusStop        destination;
        private EntityRemoteServiceDetail serviceDetail;

        ResultChangeOriginOrDestination(EntityRemoteService.BusStop       origin,
                                        EntityRemoteService.BusStop       destination,
                                        EntityRemoteServiceDetail serviceDetail) {
            this.origin = origin;
            this.destination = destination;
            this.serviceDetail = serviceDetail;
        }

        public EntityRemoteService.BusStop getOrigin() {
            return origin;
        }

        public EntityRemoteService.BusStop getDestination() {
            return destination;
        }

        public EntityRemoteServiceDetail getServiceDetail() {
            return serviceDetail;
        }
    }
}

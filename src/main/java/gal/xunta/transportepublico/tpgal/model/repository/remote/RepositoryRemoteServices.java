/*
 * Declares the Retrofit calls that search services between an origin and a destination and that
 * load one service's detail, shared through a single instance built when the class loads. Both
 * search methods hit the same path but name their query parameters differently: search uses
 * snake_case names and adds departure_time, while oldVersionSearch uses camelCase names and
 * resultsPerPage in place of page_size.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServiceDetail;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RepositoryRemoteServices extends RepositoryRemoteRetrofit<RepositoryRemoteServices.Interface> {

    private static final RepositoryRemoteServices INSTANCE = new RepositoryRemoteServices();

    private RepositoryRemoteServices() {
        super(RepositoryRemoteServices.Interface.class);
    }

    public static RepositoryRemoteServices.Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Retrofit leaves out a boxed Integer, Long or String parameter when it is null, so
         * optional filters can be passed as null. Origin, destination and the paging values are
         * primitive ints and are always sent.
         */
        @GET("rest/service/search")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteService>>> search(@Query("origin_id") int originId, @Query("destination_id") int destId, @Query("origin_type") String originType, @Query("destination_type") String destinationType, @Query("type_service") Integer serviceTypeId, @Query("operator_id") Integer operatorId, @Query("operator_type") String operatorType, @Query("date") Long date, @Query("departure_time") Long departureTime, @Query("expedition_id") Integer expeditionId, @Query("page_number") int pageNumber, @Query("page_size") int pageSize);

        /**
         * Takes no departure time. Its camelCase names are what put the values on the query
         * string, so renaming them changes the request.
         */
        @GET("rest/service/search")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteService>>> oldVersionSearch(@Query("originId") int originId, @Query("destinationId") int destId, @Query("originType") String originType, @Query("destinationType") String destinationType, @Query("typeService") Integer serviceTypeId, @Query("operatorId") Integer operatorId, @Query("operatorType") String operatorType, @Query("date") Long date, @Query("expeditionId") Integer expeditionId, @Query("pageNumber") int pageNumber, @Query("resultsPerPage") int resultsPerPage);

        /**
         * Looks up one service by its numeric id, which is sent as the id query parameter.
         */
        @GET("rest/service/detail")
        Call<EntityRemoteResponseWrapper<EntityRemoteServiceDetail>> detail(@Query("id") int id);
    }
}

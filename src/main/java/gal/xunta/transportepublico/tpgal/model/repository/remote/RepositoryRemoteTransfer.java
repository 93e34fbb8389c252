/*
 * Declares a Retrofit GET for trips with transfers between an origin and a destination, shared
 * through one instance returned by getImplementation.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteTransfer;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RepositoryRemoteTransfer extends RepositoryRemoteRetrofit<RepositoryRemoteTransfer.Interface> {

    private static final RepositoryRemoteTransfer INSTANCE = new RepositoryRemoteTransfer();

    private RepositoryRemoteTransfer() {
        super(RepositoryRemoteTransfer.Interface.class);
    }

    public static RepositoryRemoteTransfer.Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Every parameter is boxed, including the ids and the paging values. Any of them may be
         * null, and Retrofit then leaves that query parameter out of the request rather than
         * sending an empty value.
         */
        @GET("rest/transfer/trip")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteTransfer>>> searchServicesWithTransfers(@Query("origin_id") Integer originId, @Query("destination_id") Integer destId, @Query("date") Long date, @Query("departure_time") Long departureTime,@Query("page_number") Integer pageNumber, @Query("page_size") Integer pageSize);
    }
}

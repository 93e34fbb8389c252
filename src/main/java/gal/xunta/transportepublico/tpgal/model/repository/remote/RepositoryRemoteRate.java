/*
 * Describes the fare search call as a Retrofit interface and exposes one shared instance of it.
 * The private constructor hands Interface.class to the superclass, and getImplementation returns
 * the inherited implementation field of that instance.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.rate.EntityRemoteRate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public class RepositoryRemoteRate extends RepositoryRemoteRetrofit<RepositoryRemoteRate.Interface> {

    private static final RepositoryRemoteRate INSTANCE = new RepositoryRemoteRate();

    private RepositoryRemoteRate() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * The token is sent unchanged in the Authorization header, and the three ids and the date
         * are sent as query parameters.
         */
        @GET("rest/rate/search")
        Call<EntityRemoteResponseWrapper<EntityRemoteRate>> searchRate(@Header("Authorization") String token, @Query("origin_id") int originationId, @Query("destination_id") int destinationId, @Query("expedition_id") int expeditionId, @Query("date") String date);
    }

}

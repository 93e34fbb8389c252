/*
 * Singleton Retrofit client for line and journey queries, built on RepositoryRemoteRetrofit and
 * reached through getImplementation. Every call takes an authorization value. Searches post a
 * criteria object as the body, while direct lookups pass ids as string query parameters. Each call
 * returns a wrapped list, even when the ids pick out one line or journey.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalJourney;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalJourneyCriteria;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalLine;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalLineCriteria;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class RepositoryRemoteLine extends RepositoryRemoteRetrofit<RepositoryRemoteLine.Interface> {

    private static final RepositoryRemoteLine INSTANCE = new RepositoryRemoteLine();

    private RepositoryRemoteLine() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Posts the line criteria as the body and returns every matching line in the list.
         */
        @POST("rest/lines/sae/search-line")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalLine>>> getSaegalLinesByCriteria(
                @Header("authorization") String authorization,
                @Body EntityRemoteSaegalLineCriteria entityRemoteSaegalLineCriteria
        );

        /**
         * line_id and direction_id are strings, and Retrofit leaves a null one out of the query.
         * The answer is a list even for a single direction.
         */
        @GET("rest/lines/sae/get")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalLine>>> getSaegalLineByLineIdAndDirectionId(
                @Header("authorization") String authorization,
                @Query("line_id") String lineId,
                @Query("direction_id") String directionId
        );

        /**
         * Journey search posts its criteria object as the body, like the line search.
         */
        @POST("rest/lines/sae/search-journey")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalJourney>>> getSaegalJourneysByCriteria(
                @Header("authorization") String authorization,
                @Body EntityRemoteSaegalJourneyCriteria entityRemoteSaegalJourneyCriteria
        );

        /**
         * Needs all three ids to name a journey; a null one is left out of the query rather than
         * sent empty.
         */
        @GET("rest/lines/sae/get-journey")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalJourney>>> getSaegalJourneysByLineIdAndDirectionIdAndJourneyId(
                @Header("authorization") String authorization,
                @Query("line_id") String lineId,
                @Query("direction_id") String directionId,
                @Query("journey_id") String journeyId
        );

    }

}

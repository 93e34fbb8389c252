/*
 * Singleton Retrofit client for stop and address lookups, built on RepositoryRemoteRetrofit and
 * reached through getImplementation. Autocomplete, address search and conversion between addresses
 * and locations, plus the criteria stop query, need no header. The two "sae" stop calls take an
 * authorization value.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteAddress;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteGetLocationByAddressRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteLocation;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStopCriteria;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStopSchedule;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class RepositoryRemoteBusStops extends RepositoryRemoteRetrofit<RepositoryRemoteBusStops.Interface> {

    private static final RepositoryRemoteBusStops INSTANCE = new RepositoryRemoteBusStops();

    private RepositoryRemoteBusStops() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Sends the result count as num_results. oldVersionGetAutocomplete calls the same path but
         * names the parameter numresults, so callers must pick the variant whose name the server
         * reads.
         */
        @GET("rest/busstops/autocomplete")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteBusStop>>> getAutocomplete(
                @Query("text") String text,
                @Query("num_results") int resultsCount
        );

        @GET("rest/busstops/autocomplete")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteBusStop>>> oldVersionGetAutocomplete(
                @Query("text") String text,
                @Query("numresults") int resultsCount
        );

        @GET("rest/busstops/find-by-address")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteAddress>>> getCandidateAddressesByText(
                @Query("text") String text
        );

        @POST("rest/busstops/address-location")
        Call<EntityRemoteResponseWrapper<EntityRemoteLocation>> getLocationByAddress(
                @Body EntityRemoteGetLocationByAddressRequest entityRemoteGetLocationByAddressRequest
        );

        /**
         * Longitude and latitude travel as strings, so the caller decides their decimal format.
         * Longitude is the first argument.
         */
        @GET("rest/busstops/location-addresses")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteAddress>>> getAddressesByLocation(
                @Query("longitude") String longitude,
                @Query("latitude") String latitude
        );

        /**
         * The criteria object is the body, and the response is a list of Saegal stops.
         */
        @POST("rest/busstops/address-by-location-or-city")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalStop>>> getSaegalStopsByCriteria(
                @Body EntityRemoteSaegalStopCriteria entityRemoteSaegalStopCriteria
        );

        /**
         * HTTP header names are case-insensitive, so the lowercase "authorization" here acts like
         * the Authorization header sent elsewhere. A null stopId is omitted from the query.
         */
        @GET("rest/busstops/sae/stop")
        Call<EntityRemoteResponseWrapper<EntityRemoteSaegalStop>> getSaegalStopByStopId(
                @Header("authorization") String authorization,
                @Query("stop_id") Integer stopId
        );

        /**
         * Takes the stop id as a String, unlike getSaegalStopByStopId's Integer, so callers must
         * convert the id before calling.
         */
        @GET("rest/busstops/sae/stop/schedule")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalStopSchedule>>> getSaegalStopSchedulesByStopId(
                @Header("authorization") String authorization,
                @Query("stop_id") String stopId
        );

    }

}

/*
 * Declares a single Retrofit GET that fetches a string for a given language inside the common
 * response wrapper, reached through the static getImplementation of one eagerly created instance.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RepositoryRemoteRxpd extends RepositoryRemoteRetrofit<RepositoryRemoteRxpd.Interface> {

    private static final RepositoryRemoteRxpd INSTANCE = new RepositoryRemoteRxpd();

    private RepositoryRemoteRxpd() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * The language is sent as a query parameter, and no Authorization header is attached.
         */
        @GET("rest/rxpd/get")
        Call<EntityRemoteResponseWrapper<String>> getRxpd(@Query("language") String language);
    }
}

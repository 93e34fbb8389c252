/*
 * Singleton Retrofit client for the login endpoint. The eager INSTANCE passes Interface.class to
 * RepositoryRemoteRetrofit, and getImplementation hands out the implementation field that results.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteGetApiTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class RepositoryRemoteApi extends RepositoryRemoteRetrofit<RepositoryRemoteApi.Interface>{

    private static final RepositoryRemoteApi INSTANCE = new RepositoryRemoteApi();

    private RepositoryRemoteApi() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Declared as Call<Void>, so Retrofit does not convert the response body; callers can use
         * only the status and headers.
         */
        @POST("rest/login")
        Call<Void> getApiToken(
                @Body EntityRemoteGetApiTokenRequest request
        );

    }

}

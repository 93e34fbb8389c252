/*
 * Declares a Retrofit call that reads deployment information from the base address itself, through
 * one shared instance returned by getImplementation.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteDeploymentInfo;

import retrofit2.Call;
import retrofit2.http.GET;

public class RepositoryRemoteWebServices extends RepositoryRemoteRetrofit<RepositoryRemoteWebServices.Interface> {

    private static final RepositoryRemoteWebServices INSTANCE = new RepositoryRemoteWebServices();

    private RepositoryRemoteWebServices() {
        super(RepositoryRemoteWebServices.Interface.class);
    }

    public static RepositoryRemoteWebServices.Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * The "." path resolves to the base URL's own directory. Unlike the other calls, the reply
         * is read directly and not inside the response wrapper.
         */
        @GET(".")
        Call<EntityRemoteDeploymentInfo> getDeploymentInfo();
    }
}

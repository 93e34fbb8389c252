/*
 * Singleton Retrofit client that downloads the municipality list. It is set up through
 * RepositoryRemoteRetrofit with Interface.class and exposed by getImplementation.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteMunicipality;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public class RepositoryRemoteMunicipalities extends RepositoryRemoteRetrofit<RepositoryRemoteMunicipalities.Interface> {

    private static final RepositoryRemoteMunicipalities INSTANCE = new RepositoryRemoteMunicipalities();

    private RepositoryRemoteMunicipalities() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Sends no header and no parameters; the whole list comes back in one wrapped response,
         * with no paging.
         */
        @GET("rest/municipalities/siri")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteMunicipality>>> getAllMunicipalities();

    }

}

/*
 * Declares one Retrofit GET that fetches the important warnings from a public path with no
 * parameters or headers. It goes through a single shared instance returned by getImplementation.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public class RepositoryRemoteWarning extends RepositoryRemoteRetrofit<RepositoryRemoteWarning.Interface> {

    private static final RepositoryRemoteWarning INSTANCE = new RepositoryRemoteWarning();

    private RepositoryRemoteWarning() {
        super(RepositoryRemoteWarning.Interface.class);
    }

    public static RepositoryRemoteWarning.Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Takes no arguments, so every call requests the same list.
         */
        @GET("rest/warning/public/get-important")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteWarning>>> getImportant();
    }
}

/*
 * Singleton Retrofit client that fetches departure exceptions. It is created through
 * RepositoryRemoteRetrofit with Interface.class and reached via getImplementation. Its one call
 * needs no header and no arguments.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteDepartureException;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemotePage;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;

import retrofit2.Call;
import retrofit2.http.GET;

public class RepositoryRemoteDepartureException extends
        RepositoryRemoteRetrofit<RepositoryRemoteDepartureException.Interface> {

    private static final RepositoryRemoteDepartureException INSTANCE =
            new RepositoryRemoteDepartureException();

    private RepositoryRemoteDepartureException() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * The deleted=0 filter is fixed in the path, so every call sends it. The result arrives
         * wrapped in a page object, and no page number or size is sent.
         */
        @GET("rest/departure-exception/list?deleted=0")
        Call<EntityRemoteResponseWrapper<EntityRemotePage<EntityRemoteDepartureException>>> getAll();

    }

}

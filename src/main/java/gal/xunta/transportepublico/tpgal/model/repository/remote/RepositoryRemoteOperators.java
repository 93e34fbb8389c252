/*
 * Singleton Retrofit client for operators and contracts, created through RepositoryRemoteRetrofit
 * with Interface.class and reached via getImplementation. None of its calls send an authorization
 * header. Two of them fetch contracts from different paths.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteContract;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteOperator;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalOperatorOld;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RepositoryRemoteOperators extends RepositoryRemoteRetrofit<RepositoryRemoteOperators.Interface> {

    private static final RepositoryRemoteOperators INSTANCE = new RepositoryRemoteOperators();

    private RepositoryRemoteOperators() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Returns operators as EntityRemoteSaegalOperatorOld, while getAutocomplete returns
         * EntityRemoteOperator, so the two lists are not interchangeable.
         */
        @GET("rest/operators/get-all")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteSaegalOperatorOld>>> getAllOperators();

        /**
         * Has the same response type as oldVersionGetAllContracts but a different path, so callers
         * must choose the one the server provides.
         */
        @GET("rest/operators/contracts")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteContract>>> getAllContracts();

        /**
         * Retrofit leaves a null text out of the query.
         */
        @GET("rest/operators/autocomplete")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteOperator>>> getAutocomplete(
                @Query("text") String text
        );

        @GET("rest/contracts.json")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteContract>>> oldVersionGetAllContracts();

    }

}

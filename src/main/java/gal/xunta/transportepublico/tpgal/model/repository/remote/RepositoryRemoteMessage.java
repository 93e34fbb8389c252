/*
 * Singleton Retrofit client for the active message. It is built through RepositoryRemoteRetrofit
 * with Interface.class, and getImplementation exposes the implementation field that results.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteMessage;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public class RepositoryRemoteMessage extends RepositoryRemoteRetrofit<RepositoryRemoteMessage.Interface> {

    private static final RepositoryRemoteMessage INSTANCE = new RepositoryRemoteMessage();

    private RepositoryRemoteMessage() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Sends only the authorization header and returns a single wrapped message, not a list. A
         * null authorization value is dropped by Retrofit rather than sent.
         */
        @GET("rest/messages/active")
        Call<EntityRemoteResponseWrapper<EntityRemoteMessage>> getMessageActive(
                @Header("authorization") String authorization
        );

    }

}

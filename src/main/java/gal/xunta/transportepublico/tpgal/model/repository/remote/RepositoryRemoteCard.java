/*
 * Singleton Retrofit client for card operations, set up through RepositoryRemoteRetrofit and
 * reached via getImplementation. Every endpoint is a POST that takes an Authorization header built
 * by the caller and a request object as the body. Even read-only queries such as getCard,
 * getSummary and getMovements therefore send their parameters in the body rather than the URL.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteCard;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteGetCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteGetMovementsRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteGetSummaryRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteMovements;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteRegisterCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteSendSuggestionRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteSummary;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteUnregisterCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteUpdateCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class RepositoryRemoteCard extends RepositoryRemoteRetrofit<RepositoryRemoteCard.Interface> {

    private static final RepositoryRemoteCard INSTANCE = new RepositoryRemoteCard();

    private RepositoryRemoteCard() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Reads one card; its response wraps an EntityRemoteCard, unlike the four write calls that
         * follow.
         */
        @POST("rest/cards/get")
        Call<EntityRemoteResponseWrapper<EntityRemoteCard>> getCard(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteGetCardRequest entityRemoteGetCardRequest
        );

        /**
         * Register, update, unregister and suggestion calls all answer with a wrapped
         * EntityRemoteUserToken, so their callers read a user token entity, not card data, from
         * the response.
         */
        @POST("rest/cards/register")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> registerCard(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteRegisterCardRequest entityRemoteRegisterCardRequest
        );

        @POST("rest/cards/update")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> updateCard(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteUpdateCardRequest entityRemoteUpdateCardRequest
        );

        /**
         * Unregistering is a POST with a body, not an HTTP DELETE.
         */
        @POST("rest/cards/unregister")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> unregisterCard(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteUnregisterCardRequest entityRemoteUnregisterCardRequest
        );

        /**
         * Sits under the cards path but sends a suggestion request. It shares the header and the
         * token-wrapper response of the other write calls.
         */
        @POST("rest/cards/suggestion")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> sendSuggestion(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteSendSuggestionRequest entityRemoteSendSuggestionRequest
        );

        /**
         * Summary and movements each have their own request and response types. Retrofit drops a
         * null header rather than sending it empty.
         */
        @POST("rest/cards/summary")
        Call<EntityRemoteResponseWrapper<EntityRemoteSummary>> getSummary(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteGetSummaryRequest entityRemoteGetSummaryRequest
        );

        /**
         * The movements request goes as the body, so any filter the caller wants must be set on
         * that object.
         */
        @POST("rest/cards/movements")
        Call<EntityRemoteResponseWrapper<EntityRemoteMovements>> getMovements(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteGetMovementsRequest entityRemoteGetMovementsRequest
        );

    }

}

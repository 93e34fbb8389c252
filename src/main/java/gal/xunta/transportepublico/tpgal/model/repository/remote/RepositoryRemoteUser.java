/*
 * Declares the Retrofit calls for the user account. Login and register post a request body and get
 * a user token back, and password recovery sends an email address. The profile, update and push
 * token calls use private paths and take the token in the Authorization header. One instance is
 * built when the class loads, and getImplementation shares its implementation.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteLoginRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteModifyRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemotePushToken;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteRegisterRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserData;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class RepositoryRemoteUser extends RepositoryRemoteRetrofit<RepositoryRemoteUser.Interface> {

    private static final RepositoryRemoteUser INSTANCE = new RepositoryRemoteUser();

    private RepositoryRemoteUser() {
        super(RepositoryRemoteUser.Interface.class);
    }

    public static RepositoryRemoteUser.Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Needs no header. The reply wraps a user token object.
         */
        @POST("rest/user/login")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> login(@Body EntityRemoteLoginRequest body);

        @POST("rest/user/register")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> register(@Body EntityRemoteRegisterRequest body);

        /**
         * A GET with the email as a query parameter, so the address appears in the request URL.
         */
        @GET("rest/user/password")
        Call<EntityRemoteResponseWrapper<String>> passwordRecovery(@Query("email") String email);

        /**
         * Each call under a private path takes the token header, and the value is sent exactly as
         * the caller passes it.
         */
        @GET("rest/user/private/profile")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserData>> profile(@Header("Authorization") String token);

        /**
         * Uses PUT and returns the updated user data in the same wrapper type that profile
         * returns.
         */
        @PUT("rest/user/private/update")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserData>> profileUpdate(@Header("Authorization") String token, @Body EntityRemoteModifyRequest body);

        /**
         * Posts the push token object. Like login and register, the reply is typed as a user token
         * wrapper.
         */
        @POST("rest/user/private/push")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> updatePushToken(@Header("Authorization") String token, @Body EntityRemotePushToken body);
    }

}

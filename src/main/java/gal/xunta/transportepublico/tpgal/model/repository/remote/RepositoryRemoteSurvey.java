/*
 * Declares one authorized Retrofit POST that submits a satisfaction survey, reached through the
 * static getImplementation of a single instance built when the class loads.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.survey.EntityRemoteSendSatisfactionSurveyRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class RepositoryRemoteSurvey extends RepositoryRemoteRetrofit<RepositoryRemoteSurvey.Interface> {

    private static final RepositoryRemoteSurvey INSTANCE = new RepositoryRemoteSurvey();

    private RepositoryRemoteSurvey() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * The request object is serialized as the body. The token goes verbatim into the
         * Authorization header, so any scheme prefix must already be in the string. The reply is
         * typed as a user token wrapper.
         */
        @POST("rest/poll/private/post")
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> sendSatisfactionSurvey(@Header("Authorization") String token, @Body EntityRemoteSendSatisfactionSurveyRequest body);

    }
}

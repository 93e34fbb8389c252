/*
 * Singleton Retrofit client for checking the app version. The private constructor passes
 * Interface.class to RepositoryRemoteRetrofit, and getImplementation returns the implementation
 * field that results. Its one endpoint returns a wrapped list of app versions for the given
 * current version, platform and language.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteAppVersion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RepositoryRemoteAppVersion extends RepositoryRemoteRetrofit<RepositoryRemoteAppVersion.Interface> {

    private static final RepositoryRemoteAppVersion INSTANCE = new RepositoryRemoteAppVersion();

    private RepositoryRemoteAppVersion() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Retrofit leaves out a query parameter whose value is null, so a null platformId or
         * languageId is simply not sent.
         */
        @GET("rest/version/check")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteAppVersion>>> getAppVersions(
                @Query("current_version") String currentVersion,
                @Query("platform") Integer platformId,
                @Query("language") String languageId
        );

    }

}

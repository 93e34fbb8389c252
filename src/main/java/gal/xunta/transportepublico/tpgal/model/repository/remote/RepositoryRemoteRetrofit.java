package gal.xunta.transportepublico.tpgal.model.repository.remote;

import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.tpgal.model.repository.common.RepositorySuper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the remote repositories: one Retrofit implementation of the given service interface,
 * against the base URL of the app's setting. Paths in the interfaces are relative to it.
 */
public abstract class RepositoryRemoteRetrofit<T> extends RepositorySuper {

    /**
     * Dates travel as "yyyy-MM-dd'T'HH:mm:ssZ"; Gson still reads ISO-8601 ones.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * One Retrofit, and so one HTTP client and connection pool, for every repository.
     */
    private static Retrofit retrofit;

    protected final T implementation;

    protected RepositoryRemoteRetrofit(Class<T> serviceInterface) {
        implementation = getRetrofit().create(serviceInterface);
    }

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                    .build();
        }
        return retrofit;
    }

    public static String getBaseUrl() {
        return TransporteMetropolitanoApplication.getAppContext().getString(R.string.tpgal_server_base_url);
    }
}

/*
 * Base for the app's view models. It runs work on a new thread, turns a Retrofit call into its
 * body or an exception, and checks whether the remote server accepts a TCP connection. Subclasses
 * start work through async and, inside that thread, call execute synchronously, then post results
 * to LiveData. A failed HTTP response whose error body parses as EntityRemoteServerError becomes
 * ExceptionServerError, so callers can catch it apart from other failures. The web-services
 * version lives in a static field of ViewModelConstants, shared by every instance and fetched the
 * first time it is needed.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.common;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.google.gson.Gson;

import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityWebServicesVersion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServerError;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRetrofit;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteWebServices;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings("ConstantConditions")
public class ViewModelSuper extends AndroidViewModel
{
    /**
     * Pairs the status code and HTTP message in the shared ErrorResponse type, so
     * ExceptionServerError can report both.
     */
    protected static class HttpError extends ErrorResponse
    {
        HttpError(int code, String message)
        {
            super(code, message);
        }
    }

    public static class ExceptionServerError extends Exception
    {
        private HttpError httpError;
        private EntityRemoteServerError serverError;

        ExceptionServerError(HttpError httpError, EntityRemoteServerError serverError)
        {
            // The exception message joins the HTTP error's code and message with " - ".
            super(httpError.getCode() + " - " + httpError.getMessage());

            this.httpError = httpError;
            this.serverError = serverError;
        }

        public HttpError getHttpError()
        {
            return httpError;
        }

        public EntityRemoteServerError getServerError()
        {
            return serverError;
        }
    }

    public ViewModelSuper(@NonNull Application application)
    {
        super(application);
    }

    /**
     * Each call starts a new thread with no pool. Because the runnable runs off the main thread,
     * results must reach the UI through LiveData postValue, as the subclasses do.
     */
    protected void async(Runnable action)
    {
        new Thread(action).start();
    }

    /**
     * Runs the call synchronously, so it blocks the current thread and belongs inside async work.
     * A 2xx response yields its body, which may be null; any other response throws. Every
     * exception is logged and then rethrown unchanged.
     */
    protected <T> T execute(Call<T> call) throws Exception
    {
        try
        {
            Response<T> response = call.execute();

            if (response.isSuccessful())
                return response.body();

            // On failure, a body that Gson parses into EntityRemoteServerError produces
            // ExceptionServerError. A missing body, a parse error or a null parse result (an empty
            // body gives null) falls through to the generic exception.
            ResponseBody errorBody = response.errorBody();

            if (errorBody != null)
            {
                EntityRemoteServerError error = null;

                try
                {
                    // string() consumes the OkHttp body, so it can be read only once.
                    error = new Gson().fromJson(errorBody.string(), EntityRemoteServerError.class);
                }
                catch (Exception e) {Log.e("","",e);}

                if (error != null)
                    throw new ExceptionServerError(new HttpError(response.code(), response.message()), error);
            }

            // For example, a 404 with message Not Found and no parsable body throws an Exception
            // that reads 404 - Not Found.
            throw new Exception(response.code() + " - " + response.message());
        } catch (Exception e) {Log.e("","",e); throw e;}
    }

    /**
     * Only opens and closes a TCP connection to the URL's host and port within 4000 ms; no HTTP
     * request is sent. A malformed URL, an unknown host, a refusal or a timeout is logged and
     * gives false.
     */
    protected boolean isUrlReachable(String url)
    {
        try
        {
            Socket socket = new Socket();

            try
            {
                // A URL without an explicit port has getPort -1, so the scheme default is used,
                // for example 443 for https.
                URL urlObject = new URL(url);

                //--------------------------------------------------------------------------------
                // Probar conexión al servidor
                //--------------------------------------------------------------------------------
                socket.connect(new InetSocketAddress(urlObject.getHost(), urlObject.getPort() != -1 ? urlObject.getPort() : urlObject.getDefaultPort()), 4000);
            }
            finally {try {socket.close();} catch (Exception e){Log.e("","",e);}}

            // Reached only after connect succeeded. A failure while closing the socket is only
            // logged and does not change the result.
            return true;
        }
        catch (Exception e) {Log.e("","",e); return false;}
    }

    /**
     * Blocks on the host lookup and on the connect timeout, so it too belongs in async work.
     */
    protected boolean isServerReachable()
    {
        return isUrlReachable(RepositoryRemoteRetrofit.getBaseUrl());
    }

    /**
     * The web-services version that the search form stored. When its call failed or has not
     * answered yet, it is asked for here and stored the same way. Only called from inside async.
     */
    protected EntityWebServicesVersion webServicesVersion() throws Exception
    {
        // Deployment info is fetched only while the shared field is null; after that, every view
        // model reuses the stored version. A failed fetch throws out of execute and leaves the
        // field null, so the next call tries again.
        if (ViewModelConstants.WEB_SERVICES_VERSION == null)
            ViewModelConstants.WEB_SERVICES_VERSION = new EntityWebServicesVersion(execute(RepositoryRemoteWebServices.getImplementation().getDeploymentInfo()).getVersion());

        return ViewModelConstants.WEB_SERVICES_VERSION;
    }
}

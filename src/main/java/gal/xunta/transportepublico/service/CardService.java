/*
 * Wraps the card endpoints of the remote API. Each public method builds a call authorised with a
 * Bearer header made from the stored session token. It then passes the call to execute together
 * with a Listener that maps the response body into an app model. execute runs the request on its
 * own thread and posts exactly one outcome back to the main thread, either the mapped value or an
 * ErrorResponse. Every listener saves the token returned in the response, so the next request
 * picks up the refreshed session. Failures can log the user out or clear the cached card list.
 */
package gal.xunta.transportepublico.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.model.Card;
import gal.xunta.transportepublico.model.CardMini;
import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.model.Movement;
import gal.xunta.transportepublico.model.MovementsHelper;
import gal.xunta.transportepublico.model.Summary;
import gal.xunta.transportepublico.model.SummaryMonth;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionString;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServerError;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteCard;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteCardSummaryByMonth;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteGetCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteGetMovementsRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteGetSummaryRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteMovement;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteMovements;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteRegisterCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteSendSuggestionRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteSummary;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteUnregisterCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteUpdateCardRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteCard;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CardService {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls cannot build two
     * instances.
     */
    private static CardService mInstance;

    private CardService() {
    }

    public static synchronized CardService getInstance() {
        if (mInstance == null) {
            mInstance = new CardService();
        }
        return mInstance;
    }

    //region Card

    public void summary(final IResponse callback) {
        // The session token is read when the call is built, so it reflects whatever the last
        // successful response stored. The request argument is passed through unchanged.
        Call<EntityRemoteResponseWrapper<EntityRemoteSummary>> call = RepositoryRemoteCard.getImplementation().getSummary(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteGetSummaryRequest(5));
        execute(call, new Listener<EntityRemoteResponseWrapper<EntityRemoteSummary>, Summary>() {
            @Override
            public Summary onSuccess(EntityRemoteResponseWrapper<EntityRemoteSummary> response) {
                // Saves the token from the response before mapping. This runs on the main thread,
                // so any request built afterwards carries the new token.
                RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                EntityRemoteSummary item = response.getResults();
                Summary summary = new Summary(
                        item.getTotalCashed(),
                        item.getTotalExpired(),
                        item.getTotalPending(),
                        ExtensionList.map(item.getSummaryDatas(), new ExtensionList.Mapper<EntityRemoteCardSummaryByMonth, SummaryMonth>() {
                            @Override
                            public SummaryMonth map(EntityRemoteCardSummaryByMonth value) {
                                return new SummaryMonth(
                                        value.getMonth(),
                                        value.getCashed(),
                                        value.getExpired());
                            }
                        }),
                        ExtensionList.map(item.getCards(), new ExtensionList.Mapper<EntityRemoteCard, CardMini>() {
                            @Override
                            public CardMini map(EntityRemoteCard value) {
                                return new CardMini(
                                        value.getType(),
                                        value.getNumber(),
                                        value.getAlias(),
                                        value.getTravels(),
                                        value.getPending());
                            }
                        }));
                // Caches the mapped card list as JSON in preferences. This is the same cached
                // value that execute resets with saveCards(null) when the server reports that the
                // user has no cards.
                PreferencesUtils.saveCards(new Gson().toJson(summary.getCards()));
                return summary;
            }
        }, callback);
    }

    /**
     * Single-card overload. It uses the same token handling but maps into a Card holding totals,
     * type, number, alias and monthly data, and it leaves the cached card list untouched.
     */
    public void summary(String cardNumber, final IResponse callback) {
        Call<EntityRemoteResponseWrapper<EntityRemoteCard>> call = RepositoryRemoteCard.getImplementation().getCard(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteGetCardRequest(
                        cardNumber,
                        5));
        execute(call, new Listener<EntityRemoteResponseWrapper<EntityRemoteCard>, Card>() {
            @Override
            public Card onSuccess(EntityRemoteResponseWrapper<EntityRemoteCard> response) {
                RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                EntityRemoteCard item = response.getResults();
                return new Card(
                        item.getTotalCashed(),
                        item.getTotalExpired(),
                        item.getTotalPending(),
                        item.getType(),
                        item.getNumber(),
                        item.getAlias(),
                        ExtensionList.map(item.getSummaryDatas(), new ExtensionList.Mapper<EntityRemoteCardSummaryByMonth, SummaryMonth>() {
                            @Override
                            public SummaryMonth map(EntityRemoteCardSummaryByMonth value) {
                                return new SummaryMonth(
                                        value.getMonth(),
                                        value.getCashed(),
                                        value.getExpired());
                            }
                        }));
            }
        }, callback);
    }

    /**
     * Null paging arguments are replaced before sending. For example, movements(n, null, null,
     * null, cb) requests page 0, next 0 and limit 6, while an explicit 0 for limit is sent as 0.
     */
    public void movements(String cardNumber, Integer page, Integer next, Integer limit, final IResponse callback) {
        Call<EntityRemoteResponseWrapper<EntityRemoteMovements>> call = RepositoryRemoteCard.getImplementation().getMovements(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteGetMovementsRequest(
                        cardNumber,
                        page == null ? 0 : page,
                        next == null ? 0 : next,
                        limit == null ? 6 : limit));
        execute(call, new Listener<EntityRemoteResponseWrapper<EntityRemoteMovements>, MovementsHelper>() {
            @Override
            public MovementsHelper onSuccess(EntityRemoteResponseWrapper<EntityRemoteMovements> response) {
                RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                EntityRemoteMovements item = response.getResults();
                // Each remote movement keeps its type, card number, alias, date, value and travels
                // in the same order.
                return new MovementsHelper(
                        ExtensionList.map(item.getMovements(), new ExtensionList.Mapper<EntityRemoteMovement, Movement>() {
                            @Override
                            public Movement map(EntityRemoteMovement value) {
                                return new Movement(
                                        value.getTypeMovement(),
                                        value.getCardNumber(),
                                        value.getCardAlias(),
                                        value.getDate(),
                                        value.getValue(),
                                        value.getTravels());
                            }
                        }));
            }
        }, callback);
    }

    /**
     * A null cardType is sent as 0. The response carries only a fresh token, so after storing it
     * the result passed to the callback is Boolean true.
     */
    public void register(String cardNumber, String cardName, Integer cardType, final IResponse callback) {
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> call = RepositoryRemoteCard.getImplementation().registerCard(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteRegisterCardRequest(
                        cardNumber,
                        cardName,
                        cardType == null ? 0 : cardType));
        execute(call, new Listener<EntityRemoteResponseWrapper<EntityRemoteUserToken>, Boolean>() {
            @Override
            public Boolean onSuccess(EntityRemoteResponseWrapper<EntityRemoteUserToken> response) {
                RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                return true;
            }
        }, callback);
    }

    /**
     * Sends only the number and the new name. Success is reported as true once the returned token
     * is stored.
     */
    public void update(String cardNumber, String cardName, final IResponse callback) {
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> call = RepositoryRemoteCard.getImplementation().updateCard(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteUpdateCardRequest(
                        cardNumber,
                        cardName));
        execute(call, new Listener<EntityRemoteResponseWrapper<EntityRemoteUserToken>, Boolean>() {
            @Override
            public Boolean onSuccess(EntityRemoteResponseWrapper<EntityRemoteUserToken> response) {
                RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                return true;
            }
        }, callback);
    }

    /**
     * Identifies the card by number alone. Like register and update, it yields true after saving
     * the token.
     */
    public void unregister(String cardNumber, final IResponse callback) {
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> call = RepositoryRemoteCard.getImplementation().unregisterCard(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteUnregisterCardRequest(
                        cardNumber));
        execute(call, new Listener<EntityRemoteResponseWrapper<EntityRemoteUserToken>, Boolean>() {
            @Override
            public Boolean onSuccess(EntityRemoteResponseWrapper<EntityRemoteUserToken> response) {
                RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                return true;
            }
        }, callback);
    }

    /**
     * All five strings, including the image, are forwarded as given. The reply is handled like the
     * other token-only endpoints.
     */
    public void sendSuggestion(String number, String company, String busStop, String message, String image, final IResponse callback) {
        Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> call = RepositoryRemoteCard.getImplementation().sendSuggestion(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                new EntityRemoteSendSuggestionRequest(
                        number,
                        company,
                        busStop,
                        message,
                        image));
        execute(call, new Listener<EntityRemoteResponseWrapper<EntityRemoteUserToken>, Boolean>() {
            @Override
            public Boolean onSuccess(EntityRemoteResponseWrapper<EntityRemoteUserToken> response) {
                RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());
                return true;
            }
        }, callback);
    }

    //endregion

    //region Utils

    protected <T, V> void execute(final Call<T> c, final Listener<T, V> listener, final IResponse callback) {
        // Call.execute blocks, so each request gets a fresh thread. Every outcome is posted to the
        // main looper, which means both the listener and the callback run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<T> response = c.execute();
                    // A success status with a null body also takes the error branch. Retrofit
                    // leaves errorBody null for successful responses, so that case reports the
                    // HTTP code with the unknown-error text.
                    if (response.isSuccessful() && response.body() != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Mapping happens on the main thread, which is where each listener
                                // writes the session token.
                                V result = listener.onSuccess(response.body());
                                callback.onSuccess(result);
                            }
                        });
                    } else {
                        // The error body is read and parsed on the worker thread because reading
                        // an OkHttp body is blocking I/O.
                        final EntityRemoteServerError entityRemoteServerError = parseServerError(response.errorBody());
                        final ErrorResponse error = getErrorResponse(response, entityRemoteServerError);
                        Log.e("", "ErrorResponse(code=" + error.getCode() + ", message=" + error.getMessage() + ")");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (entityRemoteServerError != null) {
                                    // An expired session clears the stored token and all
                                    // preferences, shows a toast and opens LoginActivity. NEW_TASK
                                    // is needed to start an activity from the application context,
                                    // and CLEAR_TASK discards the existing back stack.
                                    if (entityRemoteServerError.isErrorSessionExpired()) {
                                        PreferencesUtils.saveToken(null);
                                        PreferencesUtils.clearPreferences();
                                        Toast.makeText(TransporteMetropolitanoApplication.getAppContext(), R.string.error_authorization, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(TransporteMetropolitanoApplication.getAppContext(), LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        TransporteMetropolitanoApplication.getAppContext().startActivity(intent);
                                    }
                                    // This check is independent of the session check. A no-cards
                                    // error drops the cached card JSON so screens stop showing
                                    // stale cards.
                                    if (entityRemoteServerError.isErrorUserHasNoCards()) {
                                        PreferencesUtils.saveCards(null);
                                    }
                                }
                                // The callback still receives the failure after any logout or
                                // cache reset has run.
                                callback.onFailed(error);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and I/O failures thrown on the worker thread become an ErrorResponse
                    // with code -1 and the unknown-error text.
                    Log.e("", "", e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(new ErrorResponse(-1, TransporteMetropolitanoApplication.getAppContext().getString(R.string.error_unknown)));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Converts the raw body T into the value R handed to IResponse.onSuccess, and is called on the
     * main thread.
     */
    public interface Listener<T, R> {
        R onSuccess(T result);
    }

    /**
     * Returns null when there is no error body or when parsing throws. Calling string() consumes
     * the body, so it can be read only once.
     */
    private static EntityRemoteServerError parseServerError(ResponseBody errorBody) {
        if (errorBody != null) {
            try {
                return new Gson().fromJson(errorBody.string(), EntityRemoteServerError.class);
            } catch (Exception e) {
                Log.e("", "", e);
                return null;
            }
        }
        return null;
    }

    private static ErrorResponse getErrorResponse(Response response, EntityRemoteServerError entityRemoteServerError) {
        // With a parsed server error, the server's code goes to ExtensionString.toInt with the
        // HTTP status as the second argument, and the server's translated message becomes the
        // text.
        if (entityRemoteServerError != null) {
            return new ErrorResponse(ExtensionString.toInt(entityRemoteServerError.getCode(), response.code()),
                    entityRemoteServerError.getTranslatedMessage());
        }
        // Without a parsed server error, the HTTP status is paired with the generic unknown-error
        // message.
        return new ErrorResponse(response.code(),
                TransporteMetropolitanoApplication.getAppContext().getString(R.string.error_unknown));
    }

    //endregion

}

/*
 * Holds the booking operations shared by the booking view models: cancelling a booking and working
 * out a fare. Each operation runs its network calls inside async and reports through a
 * success/failure pair of LiveData using postValue, so observers receive results on the main
 * thread. Cancellation stores the refreshed session token that comes back with the response. Fare
 * lookup asks the rate service once per leg that needs it and may add two answers together.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.bookings;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingCancelRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingCancelResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.rate.EntityRemoteRate;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRate;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.Date;

import retrofit2.Call;

public abstract class ViewModelBooking extends ViewModelSuper {

    /**
     * Cancellation failures are split in two: one LiveData for server errors flagged as being past
     * the limit hour on the day before the trip, and one for everything else.
     */
    final public MutableLiveData<EntityRemoteBookingCancelResponse> resultCancelBookingSuccess = new MutableLiveData<>();
    final public MutableLiveData<Exception> resultCancelBookingFailure = new MutableLiveData<>();
    final public MutableLiveData<Exception> resultCancelBookingFailureAfterLimitHourTheDayBeforeTheTrip = new MutableLiveData<>();
    final public MutableLiveData<EntityRemoteRate> resultGetRateSuccess = new MutableLiveData<>();
    final public MutableLiveData<Exception> resultGetRateFailure = new MutableLiveData<>();

    public ViewModelBooking(@NonNull Application application) {
        super(application);
    }

    /**
     * The request is built from the stored identity document, its type and the booking id, and it
     * is sent with the stored session token as a bearer token.
     */
    public void cancelBooking(final EntityRemoteBooking booking) {

        async(new Runnable() {

            @Override
            public void run() {

                try {

                    EntityRemoteBookingCancelRequest entityRemoteBookingCancelRequest =
                            new EntityRemoteBookingCancelRequest(
                                    RepositoryPreferences.getUserIdentityDocument(),
                                    booking.getBookingId(),
                                    RepositoryPreferences.getUserIdentityDocumentType()
                            );

                    Call<EntityRemoteResponseWrapper<EntityRemoteBookingCancelResponse>> callCancelBooking =
                            RepositoryRemoteBooking.getImplementation().cancelBooking(
                                    "Bearer " + RepositoryPreferences.getSessionToken(),
                                    entityRemoteBookingCancelRequest
                            );

                    EntityRemoteResponseWrapper<EntityRemoteBookingCancelResponse> response = execute(callCancelBooking);

                    // Gardar o token de sesión
                    RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());

                    resultCancelBookingSuccess.postValue(response.getResults());
                }
                catch (final Exception e) {

                    // Only an ExceptionServerError carrying that flag takes the special path.
                    // Network, parsing and other server errors all go to
                    // resultCancelBookingFailure.
                    if (e instanceof ViewModelSuper.ExceptionServerError &&
                            ((ExceptionServerError)e).getServerError().isErrorAfterLimitHourTheDayBeforeTheTrip()) {
                        resultCancelBookingFailureAfterLimitHourTheDayBeforeTheTrip.postValue(e);
                    }
                    else {
                        resultCancelBookingFailure.postValue(e);
                    }
                }
            }
        });
    }

    /**
     * Chooses which legs to price. With no transfer, one call for the service. With a transfer and
     * an on-demand service, one call for the service, plus a second for the destination expedition
     * if it is also on demand, and the two are summed. With a transfer and only the destination on
     * demand, just that leg is priced. With a transfer and neither on demand, it fails.
     */
    public void getRate(final EntityRemoteService service, final Date date) {

        async(new Runnable() {

            @Override
            public void run() {

                try {

                    // Chamadas diferentes para servizos con transbordo
                    if (service.hasTransfer()) {

                        // Pode ser "a demanda" a orixe ou o destino
                        if (service.isOriginOrDestinationOnDemand()) {

                            EntityRemoteRate entityRemoteRateOrigin;

                            // Chamada web service por cada tramo
                            entityRemoteRateOrigin = callWebServiceGetRate(service, date);

                            // Se a segunda expedicion é "a demanda" repetimos o proceso
                            if (service.getDestinationExpedition().isOriginOrDestinationOnDemand()) {
                                EntityRemoteRate entityRemoteRateDestination = callWebServiceGetRate(service.getDestinationExpedition(), date);

                                // Sumar as tarifas para obter a tarifa final
                                final float amountInCash = entityRemoteRateOrigin.getCashRate() + entityRemoteRateDestination.getCashRate();
                                // For example, 1.50 cash / 1.20 card plus 2.00 / 1.60 gives 3.50 /
                                // 2.80, added as floats.
                                final float amountInTransportCard = entityRemoteRateOrigin.getTransportCardRate() + entityRemoteRateDestination.getTransportCardRate();

                                // Resultado final suma de tarifas
                                resultGetRateSuccess.postValue(new EntityRemoteRate(amountInCash, amountInTransportCard));
                            }
                            else {
                                resultGetRateSuccess.postValue(entityRemoteRateOrigin);
                            }
                        }
                        // Se non é "a demanda" tenme que ser a segunda (casuistica de linea regular origen -> transbordo -> linea regular destino)
                        else {

                            if (service.getDestinationExpedition().isOriginOrDestinationOnDemand()) {
                                EntityRemoteRate entityRemoteRate = callWebServiceGetRate(service.getDestinationExpedition(), date);
                                resultGetRateSuccess.postValue(entityRemoteRate);
                            }
                            else {

                                String message = "Error: none of the services is on demand";

                                Log.e("", message);

                                // Caught by the catch below, so this case reaches observers
                                // through resultGetRateFailure.
                                throw new Exception(message);
                            }
                        }
                    }
                    else {
                        EntityRemoteRate entityRemoteRate = callWebServiceGetRate(service, date);
                        resultGetRateSuccess.postValue(entityRemoteRate);
                    }
                }
                catch (Exception e) {

                    resultGetRateFailure.postValue(e);
                }
            }
        });
    }

    /**
     * Sends one rate query with the bearer token, the origin and destination stop ids, the service
     * id and the date formatted day/month/year. Unlike cancelBooking, it does not store any
     * returned token.
     */
    private EntityRemoteRate callWebServiceGetRate(EntityRemoteService service, Date date) throws Exception {

        Call<EntityRemoteResponseWrapper<EntityRemoteRate>> call = RepositoryRemoteRate.getImplementation().searchRate(
                "Bearer " + RepositoryPreferences.getSessionToken(),
                service.getOrigin().getBusStopId(),
                service.getDestination().getBusStopId(),
                service.getId(),
                ExtensionDate.toDaySlashMonthSlashYear(date)
        );

        // Any exception thrown here propagates to the catch in getRate.
        EntityRemoteResponseWrapper<EntityRemoteRate> response = execute(call);

        return response.getResults();
    }
}

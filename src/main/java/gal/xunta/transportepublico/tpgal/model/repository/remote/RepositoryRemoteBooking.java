/*
 * Singleton Retrofit client for a user's bookings. The eager INSTANCE hands Interface.class to
 * RepositoryRemoteRetrofit, and getImplementation exposes the implementation field that results.
 * The calls that create, schedule, cancel and query bookings each take an Authorization header
 * value built by the caller. The passbook download takes only path values and returns the raw
 * ResponseBody, which the caller must read and close.
 */
package gal.xunta.transportepublico.tpgal.model.repository.remote;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingCancelRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingCancelResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBookingUnratedResponse;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteBookingSchedulingRequest;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.schedule.EntityRemoteBookingSchedulingResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RepositoryRemoteBooking extends RepositoryRemoteRetrofit<RepositoryRemoteBooking.Interface> {

    private static final RepositoryRemoteBooking INSTANCE = new RepositoryRemoteBooking();

    private RepositoryRemoteBooking() {
        super(Interface.class);
    }

    public static Interface getImplementation() {
        return INSTANCE.implementation;
    }

    public interface Interface {

        /**
         * Sends the request object as the body. Retrofit drops a header whose value is null, so a
         * null authorizationHeader sends the call without Authorization.
         */
        @POST("rest/booking/userprivate/new")
        Call<EntityRemoteResponseWrapper<EntityRemoteBookingResponse>> makeBooking(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteBookingRequest entityRemoteBookingRequest
        );

        /**
         * Uses the same header-and-body pattern as makeBooking, on the scheduling path, and
         * returns a scheduling response.
         */
        @POST("rest/booking/userprivate/scheduling")
        Call<EntityRemoteResponseWrapper<EntityRemoteBookingSchedulingResponse>> scheduleBooking(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteBookingSchedulingRequest entityRemoteBookingSchedulingRequest
        );

        /**
         * Cancel is the only call here that uses PUT; the cancel request goes as the body.
         */
        @PUT("rest/booking/userprivate/cancel")
        Call<EntityRemoteResponseWrapper<EntityRemoteBookingCancelResponse>> cancelBooking(
                @Header("Authorization") String authorizationHeader,
                @Body EntityRemoteBookingCancelRequest entityRemoteBookingCancelRequest
        );

        /**
         * Looks up one booking, passing booking_id as a query parameter rather than a path
         * segment.
         */
        @GET("rest/booking/userprivate/get")
        Call<EntityRemoteResponseWrapper<EntityRemoteBooking>> getBookingById(
                @Header("Authorization") String authorizationHeader,
                @Query("booking_id") String bookingId
        );

        /**
         * Paged listing. The int page_number and page_size are always sent, while a null init_date
         * or end_date is left out. The date strings go out exactly as given, so the caller must
         * use the format the server reads.
         */
        @GET("rest/booking/userprivate/get-by-user")
        Call<EntityRemoteResponseWrapper<List<EntityRemoteBooking>>> getUserBookings(
                @Header("Authorization") String authorizationHeader,
                @Query("page_number") int pageNumber,
                @Query("page_size") int pageSize,
                @Query("init_date") String initDate,
                @Query("end_date") String endDate
        );

        /**
         * Sends no query and no body; the header is the only input this call sends.
         */
        @GET("rest/booking/userprivate/unrated")
        Call<EntityRemoteResponseWrapper<EntityRemoteBookingUnratedResponse>> getUnratedBookings(
                @Header("Authorization") String authorizationHeader
        );

        /**
         * Outside rest/, but on the same server as the other methods. Path values are
         * URL-encoded, so a "/" in the encrypted document becomes "%2F" rather than adding a path
         * segment.
         */
        @GET("{language}/booking/download/{bookingId}/{userIdentityDocumentType}/{encryptedUserIdentityDocument}")
        Call<ResponseBody> getPassbook(
                @Path("language") String language,
                @Path("bookingId") String bookingId,
                @Path("userIdentityDocumentType") int userIdentityDocumentTypeId,
                @Path("encryptedUserIdentityDocument") String encryptedUserIdentityDocument
        );

    }

}

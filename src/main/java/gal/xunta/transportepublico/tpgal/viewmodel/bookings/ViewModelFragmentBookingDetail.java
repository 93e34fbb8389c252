/*
 * Adds two booking-detail actions on top of the shared booking operations: saving a booking's pass
 * file into the public Downloads folder, and fetching the full booking. Each runs inside async and
 * posts to its own success/failure LiveData pair. The pass request identifies the user by a
 * hex-encoded identity document instead of a session token, while the full-booking request uses
 * the bearer token and then stores the refreshed one.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.bookings;

import android.app.Application;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBooking;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ViewModelFragmentBookingDetail extends ViewModelBooking {

    final public MutableLiveData<String> resultSavePassbookSuccess = new MutableLiveData<String>();
    final public MutableLiveData<Exception> resultSavePassbookFailure = new MutableLiveData<Exception>();
    final public MutableLiveData<EntityRemoteBooking> resultGetFullBookingSuccess = new MutableLiveData<>();
    final public MutableLiveData<Exception> resultGetFullBookingFailure = new MutableLiveData<>();

    public ViewModelFragmentBookingDetail(@NonNull Application application) {
        super(application);
    }

    /**
     * On success it posts only the file name, not the full path; any failure, including a write
     * error, goes to resultSavePassbookFailure.
     */
    public void savePassbook(final EntityRemoteBooking booking) {

        async(new Runnable() {

            @Override
            public void run() {

                try {
                    // Each char is cast to a byte and printed as two uppercase hex digits, so
                    // "12A" becomes "313241". Only the low eight bits of each char are kept.
                    String userIdentityDocument = toHexString(RepositoryPreferences.getUserIdentityDocument());

                    Call<ResponseBody> call = RepositoryRemoteBooking.getImplementation().getPassbook(
                            RepositoryPreferences.getLanguage().getId(),
                            booking.getBookingId(),
                            RepositoryPreferences.getUserIdentityDocumentType(),
                            userIdentityDocument
                    );

                    ResponseBody response = execute(call);

                    // Named after the booking id, so saving the same booking again overwrites the
                    // earlier file.
                    final String fileName = booking.getBookingId() + ".pkpass";

                    writeResponseBodyToDownloadsFolder(response, fileName);

                    resultSavePassbookSuccess.postValue(fileName);
                } catch (final Exception e) {

                    resultSavePassbookFailure.postValue(e);
                }
            }
        });
    }

    public void getFullBooking(final EntityRemoteBooking booking) {

        async(new Runnable() {

            @Override
            public void run() {

                try {
                    Call<EntityRemoteResponseWrapper<EntityRemoteBooking>> callGetBookingById =
                            RepositoryRemoteBooking.getImplementation().getBookingById(
                                    "Bearer " + RepositoryPreferences.getSessionToken(),
                                    booking.getBookingId()
                            );

                    EntityRemoteResponseWrapper<EntityRemoteBooking> response = execute(callGetBookingById);

                    // Gardar o token de sesión
                    RepositoryPreferences.saveSessionToken(response.getResults().getToken().getToken());

                    resultGetFullBookingSuccess.postValue(response.getResults());
                } catch (final Exception e) {

                    resultGetFullBookingFailure.postValue(e);
                }
            }
        });
    }

    /**
     * Copies the response stream into the Downloads folder in 4096-byte chunks. Errors are printed
     * and rethrown to savePassbook. Both streams are closed in the finally block, and a failure
     * while closing is only printed so it cannot hide the original error.
     */
    private void writeResponseBodyToDownloadsFolder(ResponseBody response, String fileName) throws Exception {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] fileReader = new byte[4096];

            inputStream = response.byteStream();

            File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            outputStream = new FileOutputStream(outputFile);

            int read;

            // read returns -1 at end of stream, and only the bytes actually read are written from
            // the buffer.
            while ((read = inputStream.read(fileReader)) != -1) {
                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();

        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String toHexString(String string) {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < string.length(); i++){
            stringBuilder.append(String.format("%02X", (byte)string.charAt(i)));
        }

        return stringBuilder.toString();
    }
}

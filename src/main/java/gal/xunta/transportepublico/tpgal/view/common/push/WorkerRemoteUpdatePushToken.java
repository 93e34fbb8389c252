/*
 * Sends the device's Firebase push token to the user web service, and only while a session token
 * is stored. Both start overloads enqueue a one-time WorkManager job that carries the token as
 * input data. The overload without a token first fetches the current one asynchronously from
 * FirebaseInstanceId. doWork calls the service synchronously with the session token as a Bearer
 * header, and on success replaces the stored session token with the one in the reply.
 */
package gal.xunta.transportepublico.tpgal.view.common.push;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemotePushToken;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteUser;

import retrofit2.Call;
import retrofit2.Response;

public class WorkerRemoteUpdatePushToken extends Worker {

    public WorkerRemoteUpdatePushToken(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // The key must match the one written in start(Context, String), or the token reads as
            // null and nothing is sent.
            final String pushToken = getInputData().getString("pushToken");

            // Checked again because the job runs some time after start, and the stored session can
            // change in between.
            if (RepositoryPreferences.getSessionToken() != null && pushToken != null) {
                final Call<EntityRemoteResponseWrapper<EntityRemoteUserToken>> call =
                        RepositoryRemoteUser
                                .getImplementation()
                                .updatePushToken(
                                        "Bearer " + RepositoryPreferences.getSessionToken(),
                                        new EntityRemotePushToken(pushToken));
                // execute blocks until the reply arrives, which is acceptable here because
                // WorkManager runs doWork off the main thread.
                final Response<EntityRemoteResponseWrapper<EntityRemoteUserToken>> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    // The reply carries a session token that replaces the stored one, so later
                    // calls use the new value.
                    RepositoryPreferences.saveSessionToken(response.body().getResults().getToken().getToken());
                    Log.i("TPGAL", "Web service updated token push successfully");
                } else {
                    Log.e("TPGAL", "ERROR WorkerRegisterDevice: code=" + response.code() + ", message=" + response.message());
                }
            }

        } catch (Exception e) {
            Log.e("TPGAL", "TPGAL", e);
        }

        // Success is returned on every path, so WorkManager never retries; a failed update is only
        // logged.
        return Result.success();
    }

    public static void start(final Context context, final String pushToken) {
        // Without a session no job is queued, and this token is not sent unless start is called
        // again later.
        if (RepositoryPreferences.getSessionToken() != null) {
            WorkManager.getInstance(context)
                    .beginWith(
                            new OneTimeWorkRequest.Builder(WorkerRemoteUpdatePushToken.class)
                                    .setInputData(new Data.Builder().putString("pushToken", pushToken).build())
                                    .build()
                    )
                    .enqueue();
        }
    }

    public static void start(final Context context) {
        // The token arrives later on this listener, and the captured context is used then to
        // enqueue the job.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed task or a null result only logs, and no upload is attempted.
                        if (!task.isSuccessful()) {
                            Log.e("TPGAL", "Error FirebaseInstanceId get pushToken !task.isSuccessful", task.getException());
                        } else if (task.getResult() == null) {
                            Log.e("TPGAL", "Error FirebaseInstanceId get pushToken is null");
                        } else {
                            WorkerRemoteUpdatePushToken.start(context, task.getResult().getToken());
                        }
                    }
                });
    }
}

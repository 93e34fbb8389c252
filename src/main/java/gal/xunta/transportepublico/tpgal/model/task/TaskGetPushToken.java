/*
 * Fetches the Firebase instance ID token by blocking on the Firebase task, so execute must run off
 * the main thread.
 */
package gal.xunta.transportepublico.tpgal.model.task;

import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.TimeUnit;

public class TaskGetPushToken extends TaskSuper<String> {

    @Override
    public String execute() throws Exception {
        try {
            // Waits at most five seconds, and a timeout throws into the catch block.
            InstanceIdResult instanceId = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 5, TimeUnit.SECONDS);
            return instanceId.getToken();
        } catch (Exception e) {
            Log.e("TPGAL", "TPGAL", e);
            // Every failure, timeout included, is logged and yields null instead of an exception,
            // so callers must handle a null token.
            return null;
        }
    }
}

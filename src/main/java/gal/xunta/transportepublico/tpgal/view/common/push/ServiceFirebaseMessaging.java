/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming data message is stored as a
 * notification, then all unread ones are shown together. A new registration token is handed to the
 * worker that uploads it.
 */
package gal.xunta.transportepublico.tpgal.view.common.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gal.xunta.transportepublico.database.NotificationDao;
import gal.xunta.transportepublico.model.Notification;

public class ServiceFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any failure while storing or notifying is logged and swallowed, so that message is
        // dropped without stopping the service.
        try {
            NotificationDao.getInstance().insert(new Notification(remoteMessage.getData()));
            NotificationPush notificationPush = new NotificationPush(NotificationDao.getInstance().getUnreads());
            notificationPush.notify(ServiceFirebaseMessaging.this);
        } catch (Exception e) {
            Log.e("TPGAL", "TPGAL", e);
        }
    }

    @Override
    public void onNewToken(String token) {
        WorkerRemoteUpdatePushToken.start(this, token);
    }
}

/*
 * Builds and posts one system notification that summarizes a list of unread notifications. The
 * constructor only stores the list, and notify does the rest. It joins each text as a
 * dash-prefixed line for the expanded body and replaces the collapsed text with a count when there
 * is more than one. A tap opens MainActivity with its parent back stack. On Android O and later it
 * first creates a high-importance channel if that channel is missing, then posts under the fixed
 * id 1, so each call replaces the previously shown notification.
 */
package gal.xunta.transportepublico.tpgal.view.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.model.Notification;

import java.util.List;

public class NotificationPush {

    /**
     * The builder and the channel creation below use the same id, so the notification lands in the
     * channel created here.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "TransportePublicoGalicia_Channel_Id";
    private final List<Notification> unreadNotifications;

    public NotificationPush(List<Notification> unreadNotifications) {
        this.unreadNotifications = unreadNotifications;
    }

    public void notify(final Context context) {

        // Each unread text becomes one line; for texts "A" and "B" this yields "- A\n- B\n",
        // trailing newline included, and an empty list yields an empty body.
        StringBuilder stringBuilder = new StringBuilder();
        for (Notification unreadNotification : unreadNotifications){
            stringBuilder.append("- ");
            stringBuilder.append(unreadNotification.getText());
            stringBuilder.append("\n");
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(stringBuilder)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(context.getString(R.string.app_name))
                        .bigText(stringBuilder))
                .setSmallIcon(R.drawable.ic_logo_white);

        // With one unread item the collapsed text stays its bullet line; with three it becomes the
        // formatted count string, while the expanded big text still lists all three.
        int totalUnread = unreadNotifications.size();
        if (totalUnread > 1){
            notificationBuilder
                    .setContentText(context.getString(R.string.tienes_x_avisos, totalUnread));
        }

        // Intent push
        Intent intentPush = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        // The extra marks the launch so MainActivity can tell it was opened from this
        // notification.
        bundle.putBoolean("FROM-NOTIFICATION", true);
        intentPush.putExtras(bundle);

        // PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the activities declared as parents of MainActivity in the manifest, so Back from
        // the opened screen walks that chain instead of leaving the app.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intentPush);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent from here, so
        // only the newest notification's intent stays live.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        // Set pending intent
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service, nothing is posted and the call returns silently.
        if (notificationManager != null) {

            // Create notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                // Once a channel exists the system keeps its settings, so later changes to
                // importance, lights or vibration here do not reach devices where it was already
                // created.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Show notification
            notificationManager.notify(1, notificationBuilder.build());
        }
    }
}

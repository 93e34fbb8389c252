/*
 * Tests for the push messaging service, each driving a newly created service instance directly.
 * Notices come in either as a built RemoteMessage or as a raw receive intent. The tests then check
 * the notification posted with id 1, the unread rows stored in NotificationDao, and where its tap
 * leads. The token test resets and initialises WorkManager itself, then confirms the token reached
 * the server through the user profile call. NotificationDao is a shared singleton, so unread
 * notices left by earlier pushes carry over unless they are marked read.
 */
package gal.xunta.transportepublico.tpgal.view.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.fragment.MovementsFragment;
import gal.xunta.transportepublico.activities.fragment.SummaryFragment;
import gal.xunta.transportepublico.database.NotificationDao;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRetrofit;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServiceFirebaseMessagingTest extends ServerTest {

    private static ServiceFirebaseMessaging service() {
        // Each call builds and creates a separate service, so nothing held inside one instance
        // carries over to the next push.
        return Robolectric.buildService(ServiceFirebaseMessaging.class).create().get();
    }

    private static void push(String text, long date) {
        // The message carries the notice text and its date as string data. Its id is "0:" followed
        // by the date, so two pushes with the same date share an id.
        service().onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                .setMessageId("0:" + date).addData("text", text).addData("date", String.valueOf(date)).build());
    }

    private static Notification posted() {
        Application app = RuntimeEnvironment.getApplication();
        // The notification is read back by id 1, through the Robolectric shadow of the
        // notification manager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** J43: a push notice is posted; its tap opens the summary with the refunds on top. */
    @Test
    public void j43PushNoticeOpensRefundsOverSummary() throws Exception {
        logIn(EMAIL, PASSWORD);
        // The date is sent in seconds, hence the division of the millisecond clock by 1000.
        push("Reembolso pendente na túa tarxeta", System.currentTimeMillis() / 1000);
        Notification notification = posted();
        // Each notice appears in the big text as a dash line ending in a newline.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                .contains("- Reembolso pendente na túa tarxeta\n"));

        // Sending the content intent starts an activity. The Robolectric application shadow
        // records that start, and the next line takes it.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is built from the tap's own intent, so whatever extras the notification set
        // reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MovementsFragment);
        // Movements sit in the container while the summary stays behind them under the tag
        // "fragment_one". That is how "refunds on top of the summary" is checked.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment_one") instanceof SummaryFragment);
    }

    /** Each notice is stored unread; the notification lists and counts every unread one. */
    @Test
    public void pushNoticesStoredAndCountedUnread() {
        // Earlier tests may leave unread notices in the shared DAO. Marking all read first makes
        // the count below start from zero.
        NotificationDao.getInstance().markAllRead();
        push("Saldo baixo", 1700000000L);
        // The second notice arrives as a raw receive intent whose extras mimic a delivered
        // message. It is passed through handleIntent rather than onMessageReceived.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "000000000000").putExtra("google.message_id", "0:2")
                .putExtra("text", "Recarga feita").putExtra("date", "1700000100");
        service().handleIntent(intent);

        List<gal.xunta.transportepublico.model.Notification> unreads = NotificationDao.getInstance().getUnreads();
        // Exactly the two notices sent here are unread. Index 1 is the later one, so the list
        // keeps arrival order.
        assertEquals(2, unreads.size());
        assertEquals("Recarga feita", unreads.get(1).getText());
        assertEquals(Long.valueOf(1700000100L), unreads.get(1).getDate());
        Notification notification = posted();
        // The summary line is the tienes_x_avisos string formatted with the unread count, here 2.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tienes_x_avisos, 2),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big text joins every unread notice in arrival order, not just the latest one.
        assertEquals("- Saldo baixo\n- Recarga feita\n", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    /** J44: a new token is queued and sent only with a session. */
    @Test
    public void j44NewTokenSentToTheServerOnlyWithSession() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // WorkManager.initialize throws if an instance already exists. Clearing the delegate first
        // lets this test initialise it again.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        String tag = WorkerRemoteUpdatePushToken.class.getName();
        service().onNewToken("without-session");
        // With no session, onNewToken must queue nothing under the worker's tag.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosByTag(tag).get().isEmpty());

        logIn(EMAIL, PASSWORD);
        // The nanoTime suffix makes the token unique. A value left on the profile by an earlier
        // run cannot then satisfy the final assertion.
        String token = "push-" + System.nanoTime();
        service().onNewToken(token);
        waitFor(() -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(ctx).getWorkInfosByTag(tag).get();
                // The wait needs exactly one job under the tag, and that job must have finished
                // with SUCCEEDED.
                return work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // get() throws checked exceptions that the lambda cannot declare, so they are
                // rethrown as an AssertionError to fail the test.
                throw new AssertionError(e);
            }
        });
        // The profile is fetched straight over HTTP with the session's bearer token, bypassing the
        // app's own client.
        HttpURLConnection profile = (HttpURLConnection) new URL(RepositoryRemoteRetrofit.getBaseUrl() + "rest/user/private/profile").openConnection();
        profile.setRequestProperty("Authorization", "Bearer " + RepositoryPreferences.getSessionToken());
        try (InputStreamReader in = new InputStreamReader(profile.getInputStream(), StandardCharsets.UTF_8)) {
            // The stored token is read from results.token_push in the JSON reply and must equal
            // the one just sent.
            assertEquals(token, new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("results").get("token_push").getAsString());
        }
    }
}

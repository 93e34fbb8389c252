package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.MainActivityTest;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingsList;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MenuFragmentTest extends ServerTest {

    /** The data set's user whose only booking, four days ago, is unrated. */
    private static final String UNRATED_EMAIL = "breixo.souto@example.com";

    private static final AtomicInteger RUNNING = new AtomicInteger();

    /** Runs the app's AsyncTasks on counted threads, so that a test can wait until none is left. */
    @Before
    public void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            new Thread(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            }).start();
        });
    }

    /** Opens the home menu and waits until its tasks (API token, message, unrated bookings) are done. */
    private static MainActivity openMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivityTest.shown(main) instanceof MenuFragment && MainActivityTest.shown(main).isResumed()
                && RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        return main;
    }

    /** J3: the active server message is shown after the API token, once per id. */
    @Test
    public void activeMessageShownOncePerId() {
        PreferencesUtils.saveLastMessageId(6L);
        openMenu();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Xa podes reservar o transporte baixo demanda desde a app.", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        openMenu();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** J4: with unrated bookings, accepting the reminder opens the bookings list from 60 days back. */
    @Test
    public void unratedReminderOpensBookingsFrom60DaysBack() {
        PreferencesUtils.saveLastMessageId(7L);
        logIn(UNRATED_EMAIL, PASSWORD);
        MainActivity main = openMenu();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getResources().getQuantityString(R.plurals.tpgal_bookings_unrated_message, 1, 1),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> MainActivityTest.shown(main) instanceof FragmentBookingsList
                && ((RecyclerView) main.findViewById(R.id.recyclerViewResults)).getAdapter().getItemCount() > 0);
        TextView from = MainActivityTest.shown(main).getChildFragmentManager().findFragmentById(R.id.fragmentDateFrom)
                .getView().findViewById(R.id.textViewDate);
        assertEquals(ExtensionDate.toDaySlashMonthSlashYear(ExtensionDate.substractDays(new Date(), 60)), from.getText().toString());
    }

    /** J4 rule: the reminder waits 7 days after the last one. */
    @Test
    public void unratedReminderAtMostOncePer7Days() {
        PreferencesUtils.saveLastMessageId(7L);
        logIn(UNRATED_EMAIL, PASSWORD);
        RepositoryPreferences.saveDateLastUnratedBookingsWarning(ExtensionDate.substractDays(new Date(), 6));
        openMenu();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        RepositoryPreferences.saveDateLastUnratedBookingsWarning(ExtensionDate.substractDays(new Date(), 7));
        openMenu();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        openMenu();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** J3 rule: a message that comes after the menu was left isn't taken as seen. */
    @Test
    public void messageAfterLeavingTheMenuStaysUnseen() throws InterruptedException {
        PreferencesUtils.saveLastMessageId(6L);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runHeld(held);
        main.pause().stop().destroy();
        runHeld(held);
        assertEquals(6L, PreferencesUtils.getLastMessageId());
    }

    /** Runs the held AsyncTasks, one thread each, then their results on the main looper. */
    private static void runHeld(List<Runnable> held) throws InterruptedException {
        while (!held.isEmpty()) {
            Thread task = new Thread(held.remove(0));
            task.start();
            task.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

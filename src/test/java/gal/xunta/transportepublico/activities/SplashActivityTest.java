/*
 * Tests that the launcher activity, started from the package's own launch intent, ends in the
 * start-up gate's refusal dialog, and that accepting the dialog finishes the screen without
 * opening another.
 */
package gal.xunta.transportepublico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends ServerTest {

    /** J1: no build made here passes the start-up gate; its refusal closes the app. */
    @Test
    public void launcherShowsRefusalDialogAndClosesOnAccept() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry points at SplashActivity before building it.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Either refusal text is accepted, because which check refuses is not fixed here. The
        // message is also the assertion's text, so a failure reports what was shown.
        assertTrue(message, Arrays.asList(app.getString(R.string.tpgal_splash_failure_device_is_rooted),
                app.getString(R.string.tpgal_splash_failure_integrity_not_guaranteed)).contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);
        // No activity is queued after the refusal, so the app does not go on to the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

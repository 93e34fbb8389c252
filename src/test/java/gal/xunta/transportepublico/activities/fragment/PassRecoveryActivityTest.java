/*
 * Robolectric tests of the password-recovery screen against the test server. One test reaches it
 * the way a user does, from the login screen's link, and expects the "sent" message. The other
 * test opens it directly with an unknown email and expects the error view with the message block
 * hidden. Both drive the views by id and wait for the request to end before asserting.
 */
package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PassRecoveryActivityTest extends ServerTest {

    /** J7: from the login screen an email is sent and the screen says so. */
    @Test
    public void recoveryFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping the link only records an intent in the shadow, and no activity starts by itself.
        login.findViewById(R.id.activity_login_tv_pass_recovery).performClick();
        // The recovery activity is built from the intent the login screen started, so it receives
        // whatever extras that screen put there.
        PassRecoveryActivity recovery = Robolectric.buildActivity(PassRecoveryActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) recovery.findViewById(R.id.activity_pass_recovery_et_email)).setText(EMAIL);
        recovery.findViewById(R.id.activity_pass_recovery_btn_recovery).performClick();
        // The message layout turning visible is the only sign the server accepted the address, so
        // the assert follows this wait.
        waitFor(() -> recovery.findViewById(R.id.activity_pass_recovery_ll_message).getVisibility() == View.VISIBLE);
        assertEquals(recovery.getString(R.string.send_you_pass),
                ((TextView) recovery.findViewById(R.id.activity_pass_recovery_tv_message)).getText().toString());
    }

    /** An email the server doesn't know: the form stays with an error, nothing is said to be sent. */
    @Test
    public void unknownEmailIsRefused() {
        // Building the activity without an intent shows it also works when opened on its own.
        PassRecoveryActivity recovery = Robolectric.buildActivity(PassRecoveryActivity.class).setup().get();
        ((EditText) recovery.findViewById(R.id.activity_pass_recovery_et_email)).setText("ninguen@example.com");
        recovery.findViewById(R.id.activity_pass_recovery_btn_recovery).performClick();
        // The progress view going hidden marks the request's end, whatever its outcome, so both
        // assertions below read the final state.
        waitFor(() -> recovery.findViewById(R.id.login_progress).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, recovery.findViewById(R.id.activity_pass_recovery_tv_error).getVisibility());
        // GONE rather than INVISIBLE is expected, so the success block must take no space.
        assertEquals(View.GONE, recovery.findViewById(R.id.activity_pass_recovery_ll_message).getVisibility());
    }
}

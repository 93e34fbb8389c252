/*
 * Tests the login screen against the server that ServerTest starts: where a successful login
 * leads, what a refused login shows, and how the data-protection question survives saved and
 * restored state. submit builds the screen from a given intent, fills both fields and presses the
 * button, and message reads an alert's text; RegisterActivityTest reuses message. Each step waits
 * for the screen to finish or for a dialog or fragment to appear, because the login answer only
 * arrives while waitFor drives the main looper.
 */
package gal.xunta.transportepublico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends ServerTest {

    /**
     * A null intent builds the screen as if it were opened with no caller. The click only starts
     * the login, so callers must waitFor its outcome.
     */
    static LoginActivity submit(Intent intent, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_et_password)).setText(password);
        login.findViewById(R.id.activity_login_btn_login).performClick();
        return login;
    }

    /**
     * Works only for dialogs that show their text in the standard android.R.id.message view, as
     * AlertDialog does.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** J5: from the recharge tile the login opens the card summary; from a booking it hands its service back. */
    @Test
    public void logInOpensTheSummaryOrReturnsToTheCaller() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_layout_recarga).performClick();
        // The intent that the recharge tile started is passed on, so the login sees the same
        // extras the tile set.
        LoginActivity login = submit(shadowOf(main).getNextStartedActivity(), EMAIL, PASSWORD);
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("TO_SUMMARY", false));
        assertEquals("Uxía", RepositoryPreferences.getUserName());
        assertEquals("600123456", RepositoryPreferences.getUserPhoneNumber());

        // Started for a result with request code 5 and a parameter; the finished login must return
        // RESULT_OK carrying that same parameter back.
        LoginActivity.startActivityForResult(MainActivityTest.shown(main), 5, "service");
        login = submit(shadowOf(main).getNextStartedActivityForResult().intent, EMAIL, PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("service", LoginActivity.getParam(shadowOf(login).getResultIntent()));
    }

    /** Wrong credentials show the 049 text; 054 shows the data-protection text, also once restored, and accepting it logs in. */
    @Test
    public void wrongPasswordAndDataProtection() {
        // The data set's user with a password other than the data set's one.
        LoginActivity login = submit(null, EMAIL, "Mal.1234");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.tpgal_server_error_049), message(ShadowDialog.getLatestDialog()));
        assertTrue(RepositoryPreferences.getSessionToken() == null);

        LoginActivity rxpd = submit(null, "anton.rial@example.com", PASSWORD);
        // The question is a dialog fragment tagged rxpd. Its WebView content is loaded after the
        // dialog appears, hence a second wait on the loaded data.
        waitFor(() -> rxpd.getSupportFragmentManager().findFragmentByTag("rxpd") != null);
        DialogFragment question = (DialogFragment) rxpd.getSupportFragmentManager().findFragmentByTag("rxpd");
        WebView text = question.getDialog().findViewById(R.id.webView);
        waitFor(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Protección de datos"));
        assertEquals("UTF-8", shadowOf(text).getLastLoadDataWithBaseURL().encoding);

        // Restored after the process ended, the question shows its text again and takes the answer.
        Bundle state = new Bundle();
        // Saving through Instrumentation and building a fresh activity from the Bundle recreates
        // the fragment from saved state, as after the process ended, so the fragment has to load
        // its text again by itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(rxpd, state);
        LoginActivity restored = Robolectric.buildActivity(LoginActivity.class).setup(state).get();
        DialogFragment again = (DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("rxpd");
        WebView shown = again.getDialog().findViewById(R.id.webView);
        waitFor(() -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
        ((AlertDialog) again.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Accepting the restored dialog must still complete the login and finish the screen.
        waitFor(restored::isFinishing);
        assertEquals("Antón", RepositoryPreferences.getUserName());
    }
}

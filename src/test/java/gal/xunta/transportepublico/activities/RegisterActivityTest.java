/*
 * Tests the registration screen: reaching it from the login screen and being logged in on success,
 * the field errors it shows, a refusal from the server, and that the chosen document type survives
 * recreation of the activity. fill types every field, gives each call a new email from
 * System.nanoTime so that repeated runs never reuse an earlier account, and picks the first
 * document type from the chooser dialog. shown tells whether a view is VISIBLE, which is how the
 * error texts and the progress indicator are checked.
 */
package gal.xunta.transportepublico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends ServerTest {

    /**
     * Last name and password are fixed; repeat lets a test type a different second password.
     */
    private static void fill(Activity a, String name, String document, String phone, String repeat) {
        ((EditText) a.findViewById(R.id.activity_register_et_name)).setText(name);
        ((EditText) a.findViewById(R.id.activity_register_et_lastname)).setText("Souto Lema");
        ((EditText) a.findViewById(R.id.activity_register_et_email)).setText("rexistro" + System.nanoTime() + "@example.com");
        ((EditText) a.findViewById(R.id.activity_register_et_identificacion)).setText(document);
        ((EditText) a.findViewById(R.id.activity_register_et_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_register_et_password)).setText("Proba.1234");
        ((EditText) a.findViewById(R.id.activity_register_et_password_repeat)).setText(repeat);
        // The document-type field opens an AlertDialog with a list, and clicking position 0 picks
        // the first type, which registerFromTheLoginScreen expects to be the DNI label.
        a.findViewById(R.id.activity_register_cte_document_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** J6: from the login screen, with the privacy text read and accepted, registering logs in. */
    @Test
    public void registerFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_tv_register).performClick();
        // The register screen is started for a result, so its intent comes from the for-result
        // queue. The same intent builds the screen and later carries its result back to the login.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The document number also gets a nanoTime suffix, so each run registers a new document.
        fill(register, "Brais", "R" + System.nanoTime(), "600111222", "Proba.1234");
        assertEquals(register.getString(R.string.document_type_dni),
                ((EditText) register.findViewById(R.id.activity_register_cte_document_type)).getText().toString());
        // Tapping the text beside the box opens the privacy layout with its WebView text.
        register.findViewById(R.id.chk_text).performClick();
        assertTrue(shown(register, R.id.privacy_layout));
        WebView text = register.findViewById(R.id.webViewPrivacy);
        waitFor(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Protección de datos"));
        register.findViewById(R.id.activity_register_btn_privacity).performClick();
        ((CheckBox) register.findViewById(R.id.chk_privacity)).setChecked(true);
        register.findViewById(R.id.activity_register_btn_login).performClick();
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertNotNull(RepositoryPreferences.getSessionToken());
        assertEquals("Brais", RepositoryPreferences.getUserName());

        // Handing RESULT_OK back to the login must make it open the main screen with TO_SUMMARY
        // set, as a normal login from the recharge tile does.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(login).getNextStartedActivity().getBooleanExtra("TO_SUMMARY", false));
    }

    /** The screen refuses an empty name, mismatched passwords and an unchecked privacy box; 066 shows its text. */
    @Test
    public void refusals() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty name, a repeat password that differs and an unticked privacy box must bring
        // three error texts at once.
        fill(register, "", "R" + System.nanoTime(), "600111222", "Outra.1234");
        register.findViewById(R.id.activity_register_btn_login).performClick();
        assertTrue(shown(register, R.id.textViewNameErrorText));
        assertTrue(shown(register, R.id.textViewPasswordRepeatErrorText));
        assertTrue(shown(register, R.id.textViewPrivacyErrorText));
        // The progress indicator stays hidden after this refusal.
        assertFalse(shown(register, R.id.login_progress));

        // A second fill on the same screen corrects the fields. The server answers this document
        // and phone with the 066 error.
        fill(register, "Brais", "12345678Z", "699999999", "Proba.1234");
        ((CheckBox) register.findViewById(R.id.chk_privacity)).setChecked(true);
        register.findViewById(R.id.activity_register_btn_login).performClick();
        assertFalse(shown(register, R.id.textViewNameErrorText));
        // The server's answer is awaited through the progress indicator going away.
        waitFor(() -> !shown(register, R.id.login_progress));
        assertEquals(register.getString(R.string.tpgal_server_error_066), LoginActivityTest.message(ShadowDialog.getLatestDialog()));
        assertTrue(RepositoryPreferences.getSessionToken() == null);
    }

    /** The picked document type is the one sent, also when the screen is recreated before sending. */
    @Test
    public void documentTypeKeptOverRecreation() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        fill(controller.get(), "Brais", "R" + System.nanoTime(), "600111222", "Proba.1234");
        // recreate saves the state, destroys the activity and builds a new one from it. The fields
        // are not filled again, so the type picked before recreation must survive it.
        RegisterActivity register = controller.recreate().get();
        ((CheckBox) register.findViewById(R.id.chk_privacity)).setChecked(true);
        register.findViewById(R.id.activity_register_btn_login).performClick();
        waitFor(register::isFinishing);
        // The stored value for the type that fill picked at position 0.
        assertEquals(1, RepositoryPreferences.getUserIdentityDocumentType().intValue());
    }
}

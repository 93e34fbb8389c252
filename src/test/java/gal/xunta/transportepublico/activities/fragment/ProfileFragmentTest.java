/*
 * Robolectric tests of the profile screen reached from MainActivity's right-hand drawer, run
 * against the test server. Each test first registers a fresh user through
 * ViewModelActivityRegister, which stores the session, and then opens MainActivity. Small helpers
 * open the drawer, open the profile and wait for its data, and read or fill fields by id. The
 * tests cover showing and editing the profile, password-change validation and the server's 059
 * error, three ways of ending a session, recreating the activity, and saving before the profile
 * has loaded.
 */
package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper.ExceptionServerError;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelActivityRegister;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelFragmentProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileFragmentTest extends ServerTest {

    /** Registers a fresh user through the app's view model (session stored) and returns its email. */
    private static String register() {
        // nanoTime keeps each registered email, and the document number below, unique, so repeated
        // registrations don't collide on the server.
        String email = "perfil" + System.nanoTime() + "@example.com";
        ViewModelActivityRegister vm = new ViewModelActivityRegister(RuntimeEnvironment.getApplication());
        // Document type 1 is what the display test later expects to show as the DNI label.
        vm.register(email, "Sabela", "Mato", PASSWORD, "P" + System.nanoTime(), 1, "600222333");
        // Registration is asynchronous, so the success LiveData being set is the signal that the
        // session is stored.
        waitFor(() -> vm.resultRegisterSuccess.getValue() != null);
        return email;
    }

    private static Menu drawer(MainActivity main) {
        main.findViewById(R.id.toolbar_menu_button).performClick();
        waitFor(() -> true);
        return ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu();
    }

    private static ProfileFragment openProfile(MainActivity main) {
        // performIdentifierAction runs the item's handler as if it were tapped, and flag 0 passes
        // no extra options.
        drawer(main).performIdentifierAction(R.id.menu_lateral_right_profile, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment is attached before its data arrives, so a non-empty name marks the end of
        // the profile load.
        waitFor(() -> !text(main, R.id.fragment_profile_tv_name).isEmpty());
        return profile;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void set(MainActivity main, int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    /**
     * The new password is always the same, so callers vary only the old password and the repeat to
     * hit each validation branch.
     */
    private static void changePassword(MainActivity main, String old, String repeat) {
        set(main, R.id.fragment_profile_et_password, old);
        set(main, R.id.fragment_profile_et_password_new, "Nova.1234");
        set(main, R.id.fragment_profile_et_password_repeat, repeat);
        main.findViewById(R.id.fragment_profile_btn_save).performClick();
    }

    private static CharSequence error(MainActivity main, int id) {
        // getError returns null once the layout's error has been cleared, which the assertNull
        // checks rely on.
        return ((TextInputLayout) main.findViewById(id)).getError();
    }

    /** J8: the drawer's profile shows the stored user; name, surname and phone are saved. */
    @Test
    public void profileShowsAndSaves() {
        String email = register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openProfile(main);
        // The name view joins first name and surname with a space.
        assertEquals("Sabela Mato", text(main, R.id.fragment_profile_tv_name));
        assertEquals(email, text(main, R.id.fragment_profile_tv_email));
        assertEquals(main.getString(R.string.document_type_dni), text(main, R.id.fragment_profile_et_document_type));

        main.findViewById(R.id.fragment_profile_btn_edit).performClick();
        set(main, R.id.fragment_profile_et_name, "Sabela María");
        set(main, R.id.fragment_profile_et_lastname, "Mato Rey");
        set(main, R.id.fragment_profile_et_phone_number, "600444555");
        main.findViewById(R.id.fragment_profile_btn_save).performClick();
        // Waiting for the joined new name means the update round-tripped before the phone field is
        // checked.
        waitFor(() -> text(main, R.id.fragment_profile_tv_name).equals("Sabela María Mato Rey"));
        assertEquals("600444555", text(main, R.id.fragment_profile_et_phone_number));
    }

    /** A new password needs the old one (059 when wrong) and a matching repeat. */
    @Test
    public void passwordChangeRules() {
        String email = register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = openProfile(main);
        ViewModelFragmentProfile vm = ViewModelProviders.of(profile).get(ViewModelFragmentProfile.class);
        main.findViewById(R.id.fragment_profile_btn_edit).performClick();

        // An empty old password is rejected locally with the invalid-password error on the
        // old-password field.
        changePassword(main, "", "Nova.1234");
        assertEquals(main.getString(R.string.error_invalid_password), error(main, R.id.fragment_profile_ti_pass));
        // With the right old password but a different repeat, the old field's error is cleared and
        // the repeat field shows the mismatch. The failure LiveData staying null shows no server
        // error was recorded.
        changePassword(main, PASSWORD, "Outra.1234");
        assertNull(error(main, R.id.fragment_profile_ti_pass));
        assertEquals(main.getString(R.string.error_passwords_not_equals), error(main, R.id.fragment_profile_ti_pass_repeat));
        assertNull(vm.resultUpdateProfileFailure.getValue());

        // A wrong old password passes local checks and reaches the server, which answers with
        // error code 059.
        changePassword(main, "Mal.1234", "Nova.1234");
        waitFor(() -> vm.resultUpdateProfileFailure.getValue() != null);
        assertEquals("059", ((ExceptionServerError) vm.resultUpdateProfileFailure.getValue()).getServerError().getCode());

        changePassword(main, PASSWORD, "Nova.1234");
        waitFor(() -> vm.resultUpdateProfileSuccess.getValue() != null);
        // Logging in with the new password proves the change was saved on the server.
        logIn(email, "Nova.1234");
    }

    /** J9: the drawer's close and the profile's logout end the session; a card call answered with 056 too. */
    @Test
    public void logout() {
        register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The close item is visible only while a session is stored.
        assertTrue(drawer(main).findItem(R.id.menu_lateral_right_close).isVisible());
        drawer(main).performIdentifierAction(R.id.menu_lateral_right_close, 0);
        // Closing from the drawer finishes the activity and clears the session token and user
        // name.
        waitFor(main::isFinishing);
        assertNull(RepositoryPreferences.getSessionToken());
        assertNull(RepositoryPreferences.getUserName());
        // The activity restarted from the intent main launched must hide the profile and close
        // items now that no session exists.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Menu menu = drawer(again);
        assertFalse(menu.findItem(R.id.menu_lateral_right_profile).isVisible());
        assertFalse(menu.findItem(R.id.menu_lateral_right_close).isVisible());

        register();
        MainActivity profile = Robolectric.buildActivity(MainActivity.class).setup().get();
        openProfile(profile);
        // The session token is checked right away with no wait, so logging out from the profile
        // clears it synchronously.
        profile.findViewById(R.id.fragment_profile_ll_logout).performClick();
        assertNull(RepositoryPreferences.getSessionToken());
        assertLoginStarted();

        // With this token stored, tapping the recharge layout makes a card call. Waiting for the
        // token to clear shows that call was refused, and the authorization toast and login start
        // follow.
        RepositoryPreferences.saveSessionToken("caducado");
        MainActivity cards = Robolectric.buildActivity(MainActivity.class).setup().get();
        cards.findViewById(R.id.linear_layout_recarga).performClick();
        waitFor(() -> RepositoryPreferences.getSessionToken() == null);
        assertEquals(cards.getString(R.string.error_authorization), ShadowToast.getTextOfLatestToast());
        assertLoginStarted();
    }

    private static void assertLoginStarted() {
        // getNextStartedActivity takes the intent off the queue, so each call of this helper
        // checks a newly started activity.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the login screen starts in a new task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Recreated with the profile open (e.g. the system's settings changed): the profile shows again and edits. */
    @Test
    public void profileWorksAfterRecreation() {
        register();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openProfile(controller.get());
        // recreate rebuilds the activity, and from here the test uses the new instance returned by
        // get().
        MainActivity main = controller.recreate().get();
        main.onBackPressed();
        waitFor(() -> !text(main, R.id.fragment_profile_tv_name).isEmpty());
        assertEquals("Sabela Mato", text(main, R.id.fragment_profile_tv_name));
        main.findViewById(R.id.fragment_profile_btn_edit).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_profile_ll_user_edit).getVisibility());
    }

    /** Save with no profile loaded (its load failed and the dialog was closed) checks the form. */
    @Test
    public void saveBeforeTheProfileLoaded() {
        // This token makes the profile load fail, which shows an error dialog instead of data.
        RepositoryPreferences.saveSessionToken("caducado");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main).performIdentifierAction(R.id.menu_lateral_right_profile, 0);
        // The load's error dialog, shown before or after the menu's server message.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()));
        // Only the first AlertDialog is cancelled, because the server-message dialog may also be
        // among the shown dialogs.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get().cancel();
        main.findViewById(R.id.fragment_profile_btn_edit).performClick();
        main.findViewById(R.id.fragment_profile_btn_save).performClick();
        // With no profile loaded, the name field is empty, so save reports it as required rather
        // than sending anything.
        assertEquals(main.getString(R.string.error_field_required), ((EditText) main.findViewById(R.id.fragment_profile_et_name)).getError().toString());
    }
}

/*
 * Drives the settings screen of a MainActivity under Robolectric, using the base class's waitFor
 * to let asynchronous UI work settle. The helpers open settings through the right-side drawer,
 * click a language row and build the activity from the intent the app starts next, and read the
 * bookings entry title from the drawer. One test resets the warning flags, then checks the
 * Galician and Spanish texts across two language switches. The other test recreates the activity
 * with settings open, goes back to reveal the restored settings screen, and checks that its reset
 * button still turns both warning flags on.
 */
package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.MainActivityTest;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsFragmentTest extends ServerTest {

    /** Opens the settings from the drawer of the given MainActivity start. */
    private static MainActivity openSettings(MainActivity main) {
        // The drawer action is only sent once the start menu occupies the container, so it acts on
        // a settled first screen.
        waitFor(() -> MainActivityTest.shown(main) instanceof MenuFragment);
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(R.id.menu_lateral_right_settings, 0);
        waitFor(() -> MainActivityTest.shown(main) instanceof SettingsFragment);
        return main;
    }

    /** Clicks a language and opens the MainActivity that the app restarts with. */
    private static MainActivity switchLanguage(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Clicking a language finishes this activity, and the app starts a new one. The helper
        // builds that next started intent into a fresh MainActivity, so later checks read texts
        // from the restarted screen, not the finishing one.
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String bookingsEntry(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().findItem(R.id.menu_lateral_right_bookings).getTitle().toString();
    }

    /** J40: reset warnings turns both warnings on; a language is stored and the app restarts in it. */
    @Test
    public void resetWarningsAndSwitchLanguage() {
        MainActivity main = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Configuración", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // Both flags are turned off first, so the click alone is what turns them back on.
        PreferencesUtils.setShowWarnings(false);
        main.findViewById(R.id.buttonResetWarnings).performClick();
        assertTrue(PreferencesUtils.getShowRealTimeSchedulePilotWarning() && PreferencesUtils.getShowLineWarnings());
        assertEquals("Os avisos volverán mostrarse.", ShadowToast.getTextOfLatestToast());
        // This is the Galician drawer title before any switch, which the Spanish check below
        // differs from.
        assertEquals("As miñas reservas", bookingsEntry(main));

        MainActivity es = switchLanguage(main, R.id.fragment_configuracion_rl_es);
        assertEquals("es", PreferencesUtils.getLanguage());
        assertEquals("Mis reservas", bookingsEntry(es));
        assertEquals("Ajustes", ((TextView) openSettings(es).findViewById(R.id.toolbar_title)).getText().toString());

        // Switching from the Spanish activity back to Galician restores the stored language "gl"
        // and the Galician drawer title.
        MainActivity gl = switchLanguage(es, R.id.fragment_configuracion_rl_gl);
        assertEquals("gl", PreferencesUtils.getLanguage());
        assertEquals("As miñas reservas", bookingsEntry(gl));
    }

    /** Recreated with the settings open (e.g. the system's settings changed), its buttons still work. */
    @Test
    public void settingsWorkAfterRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openSettings(controller.get());
        // recreate yields a new activity instance; the reference returned by openSettings is not
        // used after this.
        MainActivity main = controller.recreate().get();
        // After recreation a menu is shown over the restored settings. Going back must bring
        // SettingsFragment to the top, and it must also be visible before its button is clicked.
        main.onBackPressed();
        waitFor(() -> MainActivityTest.shown(main) instanceof SettingsFragment && MainActivityTest.shown(main).isVisible());
        PreferencesUtils.setShowWarnings(false);
        main.findViewById(R.id.buttonResetWarnings).performClick();
        assertTrue(PreferencesUtils.getShowRealTimeSchedulePilotWarning() && PreferencesUtils.getShowLineWarnings());
    }
}

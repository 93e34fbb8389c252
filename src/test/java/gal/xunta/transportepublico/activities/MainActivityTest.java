/*
 * Tests MainActivity as the host of the app's screens, where the fragment in R.id.container is the
 * screen shown; shown reads it and other test classes reuse it. The tests move through the home
 * menu, the drawer, the tiles and the back button. They check the toolbar title each screen sets,
 * what the drawer offers with and without a session, that the action bar title and the map's state
 * are kept, and that a stop without coordinates puts no marker on the map. Fragment changes are
 * committed asynchronously, so each step waits for the expected fragment class, and also for its
 * visibility after a back press.
 */
package gal.xunta.transportepublico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.fragment.AboutFragment;
import gal.xunta.transportepublico.activities.fragment.MenuFragment;
import gal.xunta.transportepublico.activities.fragment.RealTimeScheduleFragment;
import gal.xunta.transportepublico.activities.fragment.StopDetailsFragment;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingsList;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ServerTest {

    /**
     * findFragmentById gives null until a fragment is committed to the container, so callers
     * compare it with instanceof.
     */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** J2: the home menu, a drawer entry and a tile open their screens; recharge needs a session. */
    @Test
    public void drawerAndTilesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) instanceof MenuFragment);

        NavigationView drawer = main.findViewById(R.id.lateral_right_menu);
        main.findViewById(R.id.toolbar_menu_button).performClick();
        // The condition is already true, so waitFor only idles the main looper once, letting the
        // drawer's opening run.
        waitFor(() -> true);
        // Without a session the profile entry is hidden.
        assertFalse(drawer.getMenu().findItem(R.id.menu_lateral_right_profile).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.menu_lateral_right_about, 0);
        waitFor(() -> shown(main) instanceof AboutFragment);
        assertEquals(main.getString(R.string.about), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        main.onBackPressed();
        // After back the earlier MenuFragment comes back first; isVisible makes sure it is shown
        // before its tiles are clicked.
        waitFor(() -> shown(main) instanceof MenuFragment && shown(main).isVisible());
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        main.findViewById(R.id.linear_layout_real_time_schedule).performClick();
        waitFor(() -> shown(main) instanceof RealTimeScheduleFragment);

        main.onBackPressed();
        waitFor(() -> shown(main) instanceof MenuFragment && shown(main).isVisible());
        main.findViewById(R.id.linear_layout_recarga).performClick();
        // Without a session the recharge tile starts the login instead of changing the fragment in
        // the container, so the menu stays.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof MenuFragment);
    }

    /** J2: bookings without a session ask to log in first; with a session the drawer shows profile and close. */
    @Test
    public void bookingsNeedLoginAndSessionShowsProfile() {
        PreferencesUtils.saveLastMessageId(7L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) instanceof MenuFragment);
        main.findViewById(R.id.linear_layout_bookings).performClick();
        // Both must hold together: the bookings list is in the container and it has raised the
        // dialog asking for a login.
        waitFor(() -> shown(main) instanceof FragmentBookingsList && ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tpgal_bookings_must_login_to_make_bookings),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Menu drawer = ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu();
        main.findViewById(R.id.toolbar_menu_button).performClick();
        // Without a session the close entry is hidden.
        waitFor(() -> !drawer.findItem(R.id.menu_lateral_right_close).isVisible());
        // idleFor advances the looper's clock so the drawer's animation can end before it is
        // closed; the second idleFor lets the closing end before the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) main.findViewById(R.id.main_container)).closeDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // logIn goes through the app's own view model, so the session is stored without the login
        // screen; the reopened drawer must then show both session entries.
        logIn(EMAIL, PASSWORD);
        main.findViewById(R.id.toolbar_menu_button).performClick();
        waitFor(() -> drawer.findItem(R.id.menu_lateral_right_profile).isVisible() && drawer.findItem(R.id.menu_lateral_right_close).isVisible());
    }

    /** A fragment's title reaches the action bar; the map's state is saved with the activity's. */
    @Test
    public void actionBarTitleAndMapStateSaved() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Only a title is given; the action bar must show exactly that text.
        main.onChangeActionBar(null, "Parada", null, false);
        assertEquals("Parada", main.getSupportActionBar().getTitle());
        Bundle saved = new Bundle();
        // pause before saveInstanceState follows the order Android uses when an activity goes to
        // the background, and the map's state must then be in the bundle under the activity's key.
        controller.pause().saveInstanceState(saved);
        assertTrue(saved.containsKey(MainActivity.BUNDLE_KEY_MAP_STATE));
    }

    /** J22 rule: the map of a stop without coordinates opens empty. */
    @Test
    public void mapOfAStopWithoutCoordinatesOpensEmpty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One-element array so the lambda can hand out the map it receives.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // A stop built with only its number and name, serialised with Gson because
        // StopDetailsFragment.newInstance takes its stop as JSON.
        main.onChangeFragment(StopDetailsFragment.newInstance(new Gson().toJson(new Stop(1012, "Bertamiráns", null, null, null)), null), true);
        waitFor(() -> shown(main) instanceof StopDetailsFragment && shown(main).getView() != null);
        main.findViewById(R.id.btnmap).performClick();
        // Two seconds of looper time let the map button's work run before the markers are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(map[0].getMarkers().isEmpty());
    }
}

package gal.xunta.transportepublico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.fragment.AboutFragment;
import gal.xunta.transportepublico.activities.fragment.MenuFragment;
import gal.xunta.transportepublico.activities.fragment.RealTimeScheduleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** J2: the home menu, a drawer entry and a tile open their screens; recharge needs a session. */
    @Test
    public void drawerAndTilesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) instanceof MenuFragment);

        NavigationView drawer = main.findViewById(R.id.lateral_right_menu);
        main.findViewById(R.id.toolbar_menu_button).performClick();
        waitFor(() -> true);
        assertFalse(drawer.getMenu().findItem(R.id.menu_lateral_right_profile).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.menu_lateral_right_about, 0);
        waitFor(() -> shown(main) instanceof AboutFragment);
        assertEquals(main.getString(R.string.about), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        main.onBackPressed();
        waitFor(() -> shown(main) instanceof MenuFragment && shown(main).isVisible());
        main.findViewById(R.id.linear_layout_real_time_schedule).performClick();
        waitFor(() -> shown(main) instanceof RealTimeScheduleFragment);

        main.onBackPressed();
        waitFor(() -> shown(main) instanceof MenuFragment && shown(main).isVisible());
        main.findViewById(R.id.linear_layout_recarga).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof MenuFragment);
    }
}

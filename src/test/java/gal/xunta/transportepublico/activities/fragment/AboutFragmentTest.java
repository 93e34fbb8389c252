/*
 * Checks that the drawer's About entry replaces the home menu with AboutFragment and that its
 * toolbar title, version text and licence button show the expected strings.
 */
package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.MainActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutFragmentTest extends ServerTest {

    /** J41: the drawer opens About with its title, version and licence link. */
    @Test
    public void aboutFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivityTest.shown(main) instanceof MenuFragment);
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(R.id.menu_lateral_right_about, 0);
        waitFor(() -> MainActivityTest.shown(main) instanceof AboutFragment);
        // Title and version are compared with literal Spanish text, so these checks hold only for
        // the locale and version the test runs with.
        assertEquals("Acerca de", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Versión 2.3.4", ((TextView) main.findViewById(R.id.fragment_about_tv_version)).getText().toString());
        assertEquals(main.getString(R.string.label_font_awesome_license),
                ((TextView) main.findViewById(R.id.buttonFontAwesomeLicense)).getText().toString());
    }
}

/*
 * Checks that the help screen is reached both from the right drawer entry and from the help tile
 * on the menu. Each time it waits for HelpFragment, then compares the toolbar title and the first
 * child of the fragment's root view with the help_text string resource. Between the two paths,
 * going back must leave a visible MenuFragment so that the tile click lands on the menu screen.
 */
package gal.xunta.transportepublico.activities.help;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.MainActivityTest;
import gal.xunta.transportepublico.activities.fragment.MenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpFragmentTest extends ServerTest {

    /** Waits for the help screen and checks its title and text. */
    private static void assertHelpShown(MainActivity main) {
        waitFor(() -> MainActivityTest.shown(main) instanceof HelpFragment);
        assertEquals("Axuda", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The casts assume that the fragment's root is a ViewGroup whose child 0 is the TextView
        // holding the help text.
        TextView text = (TextView) ((ViewGroup) MainActivityTest.shown(main).getView()).getChildAt(0);
        assertEquals(main.getString(R.string.help_text), text.getText().toString());
    }

    /** J42: the drawer entry and the menu tile open the help screen with its text. */
    @Test
    public void helpFromDrawerAndTile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivityTest.shown(main) instanceof MenuFragment);
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(R.id.menu_lateral_right_help, 0);
        assertHelpShown(main);

        main.onBackPressed();
        // The menu must be both on top and visible before its tile is clicked, not merely present
        // in the container.
        waitFor(() -> MainActivityTest.shown(main) instanceof MenuFragment && MainActivityTest.shown(main).isVisible());
        main.findViewById(R.id.linear_layout_help).performClick();
        assertHelpShown(main);
    }
}

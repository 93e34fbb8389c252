/*
 * Tests the warnings list, reached two ways. Each test builds a MainActivity, fires a right-drawer
 * menu item and waits until the container holds a FragmentWarnings whose list is visible and
 * non-empty. It then reads each row's message by binding a fresh view holder per position. One
 * test checks that the services finder's dialog clears a stored preference and then lists the same
 * rows as the drawer. The other sets the language to es first.
 */
package gal.xunta.transportepublico.tpgal.view.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FragmentWarningsTest extends ServerTest {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Robolectric's setup() takes the activity through create, start and resume. The menu item's
     * action is then run directly, without opening the drawer.
     */
    private static MainActivity openFromDrawer(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(id, 0);
        return main;
    }

    /** The message of each row, as the list binds it. */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = shown(main).getView().findViewById(R.id.recyclerViewWarnings);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A new holder for every position reads all rows, not just those laid out on screen.
            // View type 0 is used for each, so every row must bind with it.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.textViewMessage)).getText().toString());
        }
        return rows;
    }

    /** The list shows from the start (its layout's default), so its rows are waited for too. */
    private static boolean listed(MainActivity main) {
        // The conditions run in order and stop at the first false one, so waitFor can poll this
        // before the fragment or its view exists without a null dereference.
        return shown(main) instanceof FragmentWarnings && shown(main).getView() != null
                && shown(main).getView().findViewById(R.id.recyclerViewWarnings).getVisibility() == View.VISIBLE
                && ((RecyclerView) shown(main).getView().findViewById(R.id.recyclerViewWarnings)).getAdapter().getItemCount() > 0;
    }

    /** J38: the drawer lists the warnings; the finder's dialog turns its flag off and shows the same list. */
    @Test
    public void j38WarningsFromDrawerAndFromLineWarningsDialog() {
        MainActivity main = openFromDrawer(R.id.menu_lateral_right_warnings);
        waitFor(() -> listed(main));
        List<String> fromDrawer = rows(main);
        assertEquals(4, fromDrawer.size());
        assertEquals("Horarios especiais durante as festas do Apóstolo.", fromDrawer.get(3));

        MainActivity finder = openFromDrawer(R.id.menu_lateral_right_services_finder);
        // The finder's dialog is awaited through ShadowDialog, which records the latest dialog
        // shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox dontShowAgain = dialog.getWindow().getDecorView().findViewById(R.id.checkBoxDontShowAgain);
        assertEquals(View.VISIBLE, dontShowAgain.getVisibility());
        dontShowAgain.performClick();
        // The preference must already be off after the checkbox click alone, before any dialog
        // button is pressed.
        assertFalse(RepositoryPreferences.getShowLineWarnings());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> listed(finder));
        assertEquals(fromDrawer, rows(finder));
    }

    /** Important warnings and departure exceptions in one list, newest first, in the chosen language. */
    @Test
    public void warningsMergedNewestFirstInChosenLanguage() {
        // This is set before the activity is built. Only the second and fourth expected messages
        // are in Spanish, so the test also pins which rows keep their Galician text.
        PreferencesUtils.changeLanguage("es");
        MainActivity main = openFromDrawer(R.id.menu_lateral_right_warnings);
        waitFor(() -> listed(main));
        assertEquals(Arrays.asList("Non se presta este servizo por festa local.",
                "Obras en la Plaza de Galicia: la parada se traslada 50 m.",
                "Servizo desviado por obras no Milladoiro.",
                "Horarios especiales durante las fiestas del Apóstol."), rows(main));
    }
}

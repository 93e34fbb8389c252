/*
 * Robolectric test that a lines-list request made with a stale API token still fills the list and
 * ends with a different stored token. The menu's server-message dialog is awaited, checked and
 * dismissed first. The final dialog check then shows that the retry raised no new visible dialog.
 */
package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.model.LineCriteria;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginFragmentTest extends ServerTest {

    /** J10: the home screen's setLogin stores an API token the SAE calls carry; a 401 gets a new one and retries. */
    @Test
    public void apiTokenAndRetryAfter401() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message dialog comes from background work, so the test waits for it before reading
        // its text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Xa podes reservar o transporte baixo demanda desde a app.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // This token is planted so the test can check afterwards that the request replaced it.
        PreferencesUtils.saveApiToken("caducado");
        // The lines fragment is built from criteria serialized with dataToJson, and the boolean
        // argument is passed through to onChangeFragment.
        main.onChangeFragment(LinesListFragment.newInstance(new LineCriteria(15078, null).dataToJson(), "Santiago de Compostela"), true);
        waitFor(() -> main.findViewById(R.id.list_view_lines_list) != null
                && ((RecyclerView) main.findViewById(R.id.list_view_lines_list)).getAdapter() != null);
        // The list must hold exactly two lines, which shows the retried call returned data rather
        // than an empty or failed result.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.list_view_lines_list)).getAdapter().getItemCount());
        assertFalse(PreferencesUtils.getApiToken().equals("caducado"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

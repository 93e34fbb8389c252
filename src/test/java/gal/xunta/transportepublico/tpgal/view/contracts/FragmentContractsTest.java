/*
 * Checks that the contracts screen, reached from the search form's info dialog, lists the
 * contracts with their operators. Navigation and row binding use the static helpers of
 * FragmentServicesFinderTest.
 */
package gal.xunta.transportepublico.tpgal.view.contracts;

import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.openContracts;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.openFinder;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.row;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragmentContractsTest extends ServerTest {

    /** J27: the search form's info dialog leads to the contracts with their operators. */
    @Test
    public void contractsFromTheFinderInfo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFinder(main);
        RecyclerView list = openContracts(main).getView().findViewById(R.id.recyclerViewContracts);
        // The server answers with three contracts, and each becomes one row.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = row(list, 0);
        // The first row's code and name are joined with a space, so the code and name views must
        // each hold only their own part.
        assertEquals("XG501 Santiago - Ames", text(row, R.id.textViewContractCode) + " " + text(row, R.id.textViewContractName));
        assertTrue(text(row, R.id.textViewOperatorDetail).contains("Autos Compostela, S.L."));
    }
}

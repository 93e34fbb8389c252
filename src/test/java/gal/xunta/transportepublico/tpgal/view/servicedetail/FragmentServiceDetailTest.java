/*
 * Tests for the service detail screen, its route map and its booking button. detail runs a finder
 * search with the helpers of FragmentServicesFinderTest and opens the first result. The tests then
 * read the stop rows, dialogs and map objects. ready is called after each navigation so the next
 * tap does not land while a progress dialog is still up.
 */
package gal.xunta.transportepublico.tpgal.view.servicedetail;

import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.dialog;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.openFinder;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.ready;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.row;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.search;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.shown;
import static gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingNew;
import gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderResults;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragmentServiceDetailTest extends ServerTest {

    /** Searches Bertamiráns → Os Ánxeles (on demand, line A3) on a day and opens the first service. */
    private static Fragment detail(MainActivity main, int days) {
        // The partial texts "Bert" and "anxe" are typed, and the full stop names are picked from
        // the suggestions. days is counted from today.
        Fragment results = search(main, openFinder(main), "Bert", "Bertamiráns", "anxe", "Os Ánxeles", days);
        row(results.getView().findViewById(R.id.recyclerViewResults), 0).performClick();
        return ready(main, FragmentServiceDetail.class);
    }

    /**
     * The stop name's text size is what tells the origin and destination rows apart from the
     * others.
     */
    private static float size(View row) {
        return ((TextView) row.findViewById(R.id.textViewBusStop)).getTextSize();
    }

    /** J25: stops with times, the line's warnings, the info dialog; a stop picked as destination gives the new detail. */
    @Test
    public void detailShowsStopsAndTakesANewDestination() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = detail(main, 2).getView();
        // This warnings dialog appears when the detail opens and is dismissed before the screen is
        // inspected.
        dialog(main.getString(R.string.tpgal_warnings_dialog_this_line)).dismiss();
        assertEquals("XG503 - Bertamiráns - Os Ánxeles (baixo demanda)", text(view, R.id.textViewLineName));
        RecyclerView stops = view.findViewById(R.id.recyclerViewStops);
        assertEquals(3, stops.getAdapter().getItemCount());
        // Rows 0 and 1 must differ in text size (delta 0), showing that the first stop is styled
        // apart from the one after it.
        assertNotEquals(size(row(stops, 0)), size(row(stops, 1)), 0);
        assertEquals("Pedrouzo 08:39", text(row(stops, 1), R.id.textViewBusStop) + " " + text(row(stops, 1), R.id.textViewTime));
        main.findViewById(R.id.imageButtonInfoTpgal).performClick();
        dialog(main.getString(R.string.tpgal_service_detail_message_on_demand)).dismiss();
        assertEquals(View.VISIBLE, view.findViewById(R.id.floatingActionButtonNewBooking).getVisibility());

        row(stops, 1).performClick();
        // Tapping a stop opens an AlertDialog with a list. The predicate waits for the one whose
        // list view exists.
        ListView roles = ((AlertDialog) dialog(d -> d instanceof AlertDialog && ((AlertDialog) d).getListView() != null)).getListView();
        // performItemClick needs a view, so one is taken from the list's own adapter for position
        // 1.
        roles.performItemClick(roles.getAdapter().getView(1, null, roles), 1, 1);
        ready(main, FragmentServiceDetail.class);
        // After the new destination the booking button is hidden. The test waits for that because
        // the detail reloads asynchronously.
        waitFor(() -> view.findViewById(R.id.floatingActionButtonNewBooking).getVisibility() == View.GONE);
        // The earlier size difference is gone once the tapped stop becomes the destination.
        assertEquals(size(row(stops, 0)), size(row(stops, 1)), 0);
    }

    /** J26: the route map holds a marker per stop and the line's polyline. */
    @Test
    public void routeMapShowsStopsAndLine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        detail(main, 2);
        main.findViewById(R.id.imageButtonMapTpgal).performClick();
        Fragment map = ready(main, FragmentServiceDetailMap.class);
        // A one-element array holds the map because the getMapAsync callback can only write to an
        // effectively final variable.
        GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> google[0] = m);
        waitFor(() -> google[0] != null);
        List<String> titles = new ArrayList<>();
        google[0].getMarkers().forEach(m -> titles.add(m.getTitle()));
        // The markers come back in route order, one per stop.
        assertEquals("[Bertamiráns, Pedrouzo, Os Ánxeles]", titles.toString());
        assertEquals(1, google[0].getPolylines().size());
        // The single polyline has three points, one for each of the three stops.
        assertEquals(3, google[0].getPolylines().get(0).getPoints().size());
    }

    /** Rule: the booking button refuses a day more than 30 days ahead (31) and books one within them (29). */
    @Test
    public void bookingButtonRefusesFarDays() {
        logIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        detail(main, 31).getView().findViewById(R.id.floatingActionButtonNewBooking).performClick();
        // The date-unavailable dialog is only waited for, not dismissed. The back press that
        // follows leaves the detail.
        dialog(main.getString(R.string.tpgal_service_detail_booking_unavailable_by_date));
        main.onBackPressed();
        View results = ready(main, FragmentServicesFinderResults.class).getView();
        // Each tap on the previous day moves the results back one day. Two taps bring day 31 down
        // to day 29, within the 30-day limit.
        results.findViewById(R.id.textViewDatePrevious).performClick();
        // The results are allowed to reload before the second tap, so that tap is not lost during
        // loading.
        ready(main, FragmentServicesFinderResults.class);
        results.findViewById(R.id.textViewDatePrevious).performClick();
        ready(main, FragmentServicesFinderResults.class);
        row(results.findViewById(R.id.recyclerViewResults), 0).performClick();
        ready(main, FragmentServiceDetail.class).getView().findViewById(R.id.floatingActionButtonNewBooking).performClick();
        // On an allowed day the booking button opens the new-booking screen instead of the dialog.
        waitFor(() -> shown(main) instanceof FragmentBookingNew);
    }
}

/*
 * Robolectric tests that drive MainActivity through its real-time screens (stop and line searches,
 * departures, routes, favourites and the map) and check what the server's answers put on screen.
 * Each test begins with start(), which builds a fresh activity and stores its controller in the
 * static app field. The tests then reach each screen through helpers: drawer opens a menu item,
 * hub dismisses the pilot warning, and slide or pick work the modal lists. Helpers such as screen,
 * list, dialog and tab pass conditions to waitFor. rows re-binds each adapter position into a new
 * holder, so assertions read bound data rather than the on-screen children. Favourites persist in
 * the shared DAO, so restore deletes the ids the tests store.
 */
package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.holder.HolderStopDetailsStopList;
import gal.xunta.transportepublico.activities.modals.ModalSlideList;
import gal.xunta.transportepublico.database.FavoritesDao;
import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.Direction;
import gal.xunta.transportepublico.model.Journey;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.SchedulingInfo;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.Timetable;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** J11–J22: real-time stops, lines, departures, routes, favourites and map, against the server. */
public class RealTimeTest extends ServerTest {

    private static final String TEO_LINE = "Santiago - Milladoiro - Teo";
    private static final String TEO_OPERATOR = "Transportes do Sar, S.A.";
    /**
     * One shared favourites store. What a test stars or inserts outlives that test unless restore
     * removes it.
     */
    private static final FavoritesDao DAO = FavoritesDao.getInstance();
    /**
     * Replaced by every start(). J18 pauses and resumes through it, so it always refers to the
     * activity built most recently.
     */
    private static ActivityController<MainActivity> app;

    @After
    public void restore() {
        DAO.deleteFavorite(1012, "stop");
        DAO.deleteFavorite(102, "line");
    }

    /** J11: the hub's pilot warning until "don't show again", and its info dialog. */
    @Test
    public void hubWarnsUntilToldNotToAndExplains() {
        // J11 needs a fresh activity. The drawer item opens the hub, which shows the pilot
        // warning.
        MainActivity main = start();
        drawer(main, R.id.menu_lateral_right_real_time_schedule);
        AlertDialog warning = dialog(AlertDialog.class);
        ((CheckBox) warning.findViewById(R.id.checkBoxDontShowAgain)).setChecked(true);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The preference is read only after the dialog has gone, so the click's handling has
        // finished first.
        waitFor(() -> !warning.isShowing());
        assertFalse(PreferencesUtils.getShowRealTimeSchedulePilotWarning());

        // The info button opens a second AlertDialog. Its text is found through the window's decor
        // view under the platform message id.
        main.findViewById(R.id.imageButtonInfoTpgal).performClick();
        assertEquals(main.getString(R.string.fragment_real_time_schedule_message),
                text(dialog(AlertDialog.class).getWindow().getDecorView(), android.R.id.message));
    }

    /** J12: the city slide, filtered as the user types, opens that city's stops, one row a pair. */
    @Test
    public void cityShowsItsStopsOnceAPair() {
        MainActivity main = start();
        // Clicking the municipality field opens a modal slide list inside the hub's view.
        ModalSlideList<?> slide = slide(hub(main), R.id.autocomplete_search_stop_concello);
        RecyclerView cities = find(slide, RecyclerView.class);
        // The city list arrives asynchronously, so its adapter is null until the server answers.
        waitFor(() -> cities.getAdapter() != null);
        // Unfiltered, the slide lists four municipalities. Typing "ame" narrows them to one.
        assertEquals(4, cities.getAdapter().getItemCount());
        find(slide, EditText.class).setText("ame");
        assertEquals(asList("Ames"), texts(cities, R.id.nameStop));
        // rows binds a new holder for position 0. Clicking it runs whatever listener the adapter
        // attaches when binding.
        rows(cities).get(0).performClick();
        // Three names although each stop is a pair: paired stops share one row, in name order.
        assertEquals(asList("Agro do Mestre", "Bertamiráns", "Milladoiro Centro"), texts(list(main, R.id.list_near_stops), R.id.text_view_next_stop_name));
    }

    /** J13: an address of 3+ characters, picked, located, then the stops near it. */
    @Test
    public void addressShowsTheStopsNearIt() {
        MainActivity main = start();
        ModalSlideList<?> slide = slide(hub(main), R.id.autocomplete_search_stop_address);
        // Four characters, above the three-character threshold the address lookup needs.
        find(slide, EditText.class).setText("Maía");
        RecyclerView addresses = find(slide, RecyclerView.class);
        // The lookup is asynchronous, so this waits for at least one suggestion as well as an
        // adapter.
        waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getItemCount() > 0);
        assertEquals(asList("Avenida da Maía, 12"), texts(addresses, R.id.firstLineAddress));
        rows(addresses).get(0).performClick();
        // Picking the address moves to SelectStationFragment, and screen waits for it to be shown
        // with a view.
        screen(main, SelectStationFragment.class);
        assertEquals(asList("Bertamiráns"), texts(list(main, R.id.list_near_stops), R.id.text_view_next_stop_name));
    }

    /** J14: the name field's search action, more than 3 characters, lists the matching stops. */
    @Test
    public void nameSearchesStops() {
        MainActivity main = start();
        EditText name = hub(main).getView().findViewById(R.id.edit_text_search_stop_name);
        // Exactly three characters, so the search action should not leave the hub, as the next
        // check asserts.
        name.setText("Pra");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An always-true condition, so the following check comes after one call to waitFor rather
        // than after any particular event.
        waitFor(() -> true);
        assertTrue(shown(main) instanceof RealTimeScheduleFragment);
        // A longer term does run the search, and the match ignores case: "praza" finds "Praza de
        // Galicia".
        stopsNamed(main, "praza");
        assertEquals(asList("Praza de Galicia"), texts(list(main, R.id.list_near_stops), R.id.text_view_next_stop_name));
    }

    /** J15: the permission asked, the lookup once granted: GPS off asks for the settings, a fix finds the stops near it. */
    @Test
    public void nearbyStopsOnceGrantedAndLocated() {
        MainActivity main = start();
        ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // GPS is turned off first, so once the permission is granted the app has to ask for the
        // location settings.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Remembered so the check below can prove that no new dialog appeared while the permission
        // was only requested.
        Dialog before = ShadowDialog.getLatestDialog();
        drawer(main, R.id.menu_lateral_right_next_stops);
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Opening "next stops" asks for fine location before anything else.
        assertEquals(fine[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        waitFor(() -> true);
        assertSame(before, ShadowDialog.getLatestDialog());
        shadowOf(main.getApplication()).grantPermissions(fine);
        // The permission is granted in the shadow application, then the activity's callback is
        // called by hand with the same request code.
        main.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        MaterialDialog gpsOff = dialog(MaterialDialog.class);
        assertEquals(main.getString(R.string.error_no_gps), gpsOff.getContentView().getText().toString());
        // The positive button of the no-GPS dialog starts the system's location-source settings
        // screen.
        gpsOff.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With both providers on, a second visit to the menu item goes on to request a location.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        drawer(main, R.id.menu_lateral_right_next_stops);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(42.8592);
        fix.setLongitude(-8.6503);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix reaches the activity's location listener. For this point the server's
        // nearby stops are only Bertamiráns.
        location.simulateLocation(fix);
        screen(main, SelectStationFragment.class);
        assertEquals(asList("Bertamiráns"), texts(list(main, R.id.list_near_stops), R.id.text_view_next_stop_name));
    }

    /** J16: a stop's next passes, the toggle to its paired stop and the swipe refresh. */
    @Test
    public void stopListsItsPassesTogglesToItsPairAndRefreshes() {
        MainActivity main = start();
        // stop searches the name and opens the first result, a stop with a paired twin.
        StopDetailsFragment stop = stop(main, "Bertamiráns");
        assertEquals("Bertamiráns", text(stop.getView(), R.id.stopName));
        RecyclerView passes = list(main, R.id.list_stop_details_bottom);
        List<String> ways = texts(passes, R.id.holder_stop_details_list_line_name_text_view);
        assertFalse(ways.isEmpty());
        // The current passes depend on the server's clock. Any non-empty subset of the two
        // outbound directions is accepted.
        assertTrue(asList("ESTACIÓN DE AUTOBUSES - AGRO DO MESTRE", "BERTAMIRÁNS - OS ÁNXELES").containsAll(ways));
        for (String time : texts(passes, R.id.holder_stop_details_list_departure_text_view)) {
            // Each time is either a countdown such as "12 min" or a clock time such as "14:30".
            assertTrue(time.matches("\\d+ min|\\d\\d:\\d\\d"));
        }

        // Toggling and refreshing install a new adapter, so a change in adapter identity marks
        // that the reload has finished.
        RecyclerView.Adapter<?> first = passes.getAdapter();
        // btnstop1 switches to the paired stop, whose passes run in the opposite directions.
        stop.getView().findViewById(R.id.btnstop1).performClick();
        waitFor(() -> passes.getAdapter() != first);
        assertTrue(asList("AGRO DO MESTRE - ESTACIÓN DE AUTOBUSES", "OS ÁNXELES - BERTAMIRÁNS")
                .containsAll(texts(passes, R.id.holder_stop_details_list_line_name_text_view)));

        SwipeRefreshLayout swipe = stop.getView().findViewById(R.id.swiperefresh);
        RecyclerView.Adapter<?> second = passes.getAdapter();
        // Set to refreshing first, so the final check proves that the refresh's completion turns
        // the spinner off.
        swipe.setRefreshing(true);
        // Called directly, as the layout would call it after a swipe gesture.
        stop.onRefresh();
        waitFor(() -> passes.getAdapter() != second);
        assertFalse(swipe.isRefreshing());
    }

    /** J17: the lines of a municipality, then of an operator; opened without criteria, none. */
    @Test
    public void linesOfACityAndOfAnOperator() {
        MainActivity main = start();
        // pick types "teo" into the municipality slide and clicks the first remaining row.
        pick(hub(main), R.id.auto_complete_search_lines_concello, "teo");
        RecyclerView lines = list(main, R.id.list_view_lines_list);
        // The number column shows the number followed by " - ". The name goes in its own column.
        assertEquals(asList("102 - "), texts(lines, R.id.numberLine));
        assertEquals(asList(TEO_LINE), texts(lines, R.id.nameLine));

        // Back returns to the hub. screen waits for it before the operator field is used.
        main.onBackPressed();
        pick(screen(main, RealTimeScheduleFragment.class), R.id.edit_text_search_lines_company, "rural");
        screen(main, LinesListFragment.class);
        assertEquals(asList("103 - "), texts(list(main, R.id.list_view_lines_list), R.id.numberLine));

        // Created without arguments, so there are no criteria to search and no adapter is ever
        // set.
        LinesListFragment none = LinesListFragment.newInstance();
        main.onChangeFragment(none, true);
        waitFor(none::isResumed);
        assertNull(((RecyclerView) none.getView().findViewById(R.id.list_view_lines_list)).getAdapter());
    }

    /** J18: a line's operator, directions and next departures from the time picked, then of the other direction, kept over a pause and when the line opens on it. */
    @Test
    public void lineListsItsDeparturesFromTheTimePicked() {
        MainActivity main = start();
        LineDetailsFragment line = line(main, "teo");
        View v = line.getView();
        Spinner directions = v.findViewById(R.id.spinner_line_details_other_journey);
        assertEquals(TEO_LINE, text(v, R.id.lineName));
        assertEquals(TEO_OPERATOR, text(v, R.id.lineCompany));
        // Spinner order from the server: outbound first, then return.
        assertEquals(asList("Santiago - Calo", "Calo - Santiago"), asList(directions.getItemAtPosition(0), directions.getItemAtPosition(1)));

        // The hour field shows a TimePickerDialog through the platform fragment manager, under a
        // tag equal to the field's id name.
        v.findViewById(R.id.line_details_hour_field).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag("line_details_hour_field") != null);
        // onTimeSet is called as the picker would call it, with 05:00:00.
        line.onTimeSet((TimePickerDialog) main.getFragmentManager().findFragmentByTag("line_details_hour_field"), 5, 0, 0);
        // The field shows the picked time zero-padded as HH:mm.
        assertEquals("05:00", text(v, R.id.line_details_hour_field));
        // loaded holds once no ProgressDialog is showing, that is, once the departures request has
        // ended.
        waitFor(RealTimeTest::loaded);
        RecyclerView departures = v.findViewById(R.id.list_fragment_line_details_next_buses);
        // Departures from 05:00 on: every two hours, from 06:30 to 22:30.
        assertEquals(asList("06:30", "08:30", "10:30", "12:30", "14:30", "16:30", "18:30", "20:30", "22:30"),
                texts(departures, R.id.holder_line_details_list_departure_text_view));

        // Selecting index 1 reloads for the return direction. idled moves the clock forward on
        // each check, so the spinner's callback and the request can run.
        directions.setSelection(1);
        waitFor(() -> idled() && loaded() && texts(departures, R.id.holder_line_details_list_line_name_text_view).contains("Calo - Santiago"));
        // The first return departure after 05:00 is 07:30.
        assertEquals("07:30", texts(departures, R.id.holder_line_details_list_departure_text_view).get(0));

        // The direction and the time must survive pause and resume: still two entries, the return
        // one selected, 07:30 first.
        app.pause().resume();
        waitFor(() -> idled() && loaded());
        assertEquals(asList(2, "Calo - Santiago"), asList(directions.getCount(), directions.getSelectedItem()));
        assertEquals("07:30", texts(departures, R.id.holder_line_details_list_departure_text_view).get(0));

        LineDetailsFragment back = LineDetailsFragment.newInstance(new JourneyCriteria(102, 10202, null).dataToJson(), "{\"id\":102,\"name\":\"" + TEO_LINE + "\"}");
        main.onChangeFragment(back, true);
        waitFor(back::isResumed);
        Spinner backDirections = back.getView().findViewById(R.id.spinner_line_details_other_journey);
        // Idle and load are checked again after the spinner fills, so any load started by filling
        // or selecting in it is awaited too.
        waitFor(() -> idled() && loaded() && backDirections.getCount() == 2 && idled() && loaded());
        back.onTimeSet(null, 5, 0, 0);
        waitFor(RealTimeTest::loaded);
        assertEquals("Calo - Santiago", backDirections.getSelectedItem());
        assertEquals("07:30", texts(back.getView().findViewById(R.id.list_fragment_line_details_next_buses), R.id.holder_line_details_list_departure_text_view).get(0));
    }

    /** J19: a departure's route with all its stops, none for a timetable or an hour without journeys (its refresh ending), another hour picked, a stop opening J16. */
    @Test
    public void routeListsAllStopsOfTheDeparture() {
        MainActivity main = start();
        LineDetailsFragment line = line(main, "teo");
        // 05:00 makes 06:30 the first departure, which the route screen then shows as its hour.
        line.onTimeSet(null, 5, 0, 0);
        waitFor(RealTimeTest::loaded);
        rows(line.getView().findViewById(R.id.list_fragment_line_details_next_buses)).get(0).performClick();

        RouteDetailsFragment route = screen(main, RouteDetailsFragment.class);
        RecyclerView stops = list(main, R.id.list_route_stops);
        assertEquals("06:30", text(route.getView(), R.id.route_details_hour_field));
        // Each stop row is its name, three spaces and its passing time in brackets. They run from
        // 06:30 to 07:02.
        assertEquals(asList("Estación de Autobuses   (06:30)", "Praza de Galicia   (06:36)", "Milladoiro Centro   (06:46)",
                "Os Tilos   (06:52)", "Calo   (07:02)"), texts(stops, R.id.holder_detail_line_text_view_stop_name));
        // The operator's name arrives after the stops, so it is waited for.
        waitFor(() -> TEO_OPERATOR.equals(text(route.getView(), R.id.namecompany)));

        // A journey whose only timetable has no entries leaves the route with no rows.
        route.successTask(asList(new Journey(102, null, asList(new Timetable(new Direction(10201, "Santiago - Calo", null), new ArrayList<>())))));
        assertTrue(rows(stops).isEmpty());
        // No departures follow 23:59, so after the reload the adapter is set but empty.
        route.onTimeSet(null, 23, 59, 0);
        waitFor(() -> stops.getAdapter() != null && rows(stops).isEmpty());
        SwipeRefreshLayout swipe = route.getView().findViewById(R.id.swiperefresh);
        RecyclerView.Adapter<?> empty = stops.getAdapter();
        swipe.setRefreshing(true);
        // Refreshing an empty route still ends the refresh, as the final check shows.
        route.onRefresh();
        waitFor(() -> stops.getAdapter() != empty);
        assertFalse(swipe.isRefreshing());

        RecyclerView.Adapter<?> first = stops.getAdapter();
        // After 09:00 the next departure is 10:30, since 08:30 has passed. The first stop shows
        // it.
        route.onTimeSet(null, 9, 0, 0);
        waitFor(() -> stops.getAdapter() != first);
        assertEquals("Estación de Autobuses   (10:30)", texts(stops, R.id.holder_detail_line_text_view_stop_name).get(0));
        // Row 2 is Milladoiro Centro. Clicking it opens that stop's details (J16).
        rows(stops).get(2).performClick();
        assertEquals("Milladoiro Centro", text(screen(main, StopDetailsFragment.class).getView(), R.id.stopName));
    }

    /** J20: a pass at a stop opens its journey with that stop marked; a stop without an id still lists the journey. */
    @Test
    public void journeyFromAStopMarksIt() {
        MainActivity main = start();
        stop(main, "Bertamiráns");
        RecyclerView passes = list(main, R.id.list_stop_details_bottom);
        rows(passes).get(texts(passes, R.id.holder_stop_details_list_line_id).indexOf("101")).performClick();
        RouteDetailsStopFragment route = screen(main, RouteDetailsStopFragment.class);
        List<View> rows = rows(list(main, R.id.list_route_stops));
        assertEquals("Santiago - Agro do Mestre", text(route.getView(), R.id.nameLine));
        assertEquals(5, rows.size());
        // Row 3 is the stop the journey was opened from. startsWith is used because the row also
        // carries the time.
        TextView current = rows.get(3).findViewById(R.id.holder_detail_line_text_view_stop_name);
        assertTrue(current.getText().toString().startsWith("Bertamiráns"));
        // The current stop is drawn in the currentstop colour, and the row before it in plain
        // black.
        assertEquals(main.getColor(R.color.currentstop), current.getCurrentTextColor());
        assertEquals(main.getColor(android.R.color.black), ((TextView) rows.get(2).findViewById(R.id.holder_detail_line_text_view_stop_name)).getCurrentTextColor());

        // Reuses the route's own criteria argument, but with a stop JSON that has a name and no
        // id.
        RouteDetailsStopFragment noId = RouteDetailsStopFragment.newInstance(route.getArguments().getString("JourneyCriteria"), "{\"name\":\"Bertamiráns\"}");
        main.onChangeFragment(noId, true);
        // getStops stays null until the journey has loaded.
        waitFor(() -> noId.getStops() != null);
        assertEquals(5, rows(list(main, R.id.list_route_stops)).size());
    }

    /** J21: the favourite stop and line in their tabs; a tap reopens them with fresh data; the last line unstarred leaves its tab. */
    @Test
    public void favoritesReopenTheirScreens() {
        // The favourite is stored as a pair, so the stop screen opened from it offers the toggle
        // to the twin.
        Stop pair = new Stop(1001012, "Bertamiráns", null, null, null);
        pair.setRelationShip(new Stop(2001012, "Bertamiráns", null, null, null));
        DAO.insertStop(pair);
        // Alone in its tab, so unstarring it below removes the tab's last line.
        DAO.getFavorites(null, "line").forEach(f -> DAO.deleteFavorite(f.getId(), "line"));
        DAO.insertLine(102, TEO_LINE);
        MainActivity main = start();
        drawer(main, R.id.menu_lateral_right_favorites);
        FavoritesFragment favorites = screen(main, FavoritesFragment.class);
        RecyclerView stops = tab(favorites, "stop");
        assertEquals(asList("Bertamiráns"), texts(stops, R.id.nameFavorite));
        rows(stops).get(0).performClick();
        StopDetailsFragment stop = screen(main, StopDetailsFragment.class);
        // btnstop1 is visible because the favourite has a paired stop.
        assertEquals(View.VISIBLE, stop.getView().findViewById(R.id.btnstop1).getVisibility());
        // The star is drawn as set, since the stop is already a favourite.
        assertEquals(R.drawable.favorite, resId(stop.getView().findViewById(R.id.image_stop_favorite)));
        assertFalse(rows(list(main, R.id.list_stop_details_bottom)).isEmpty());

        main.onBackPressed();
        screen(main, FavoritesFragment.class);
        ((TabLayout) favorites.getView().findViewById(R.id.fragment_favorites_tabs)).getTabAt(1).select();
        RecyclerView lines = tab(favorites, "line");
        // Selected by name, since the tab can hold lines other than Teo.
        rows(lines).get(texts(lines, R.id.nameFavorite).indexOf(TEO_LINE)).performClick();
        View line = screen(main, LineDetailsFragment.class).getView();
        assertEquals(TEO_LINE, text(line, R.id.lineName));
        waitFor(() -> TEO_OPERATOR.equals(text(line, R.id.lineCompany)));

        ((LineDetailsFragment) shown(main)).onTimeSet(null, 5, 0, 0);
        waitFor(RealTimeTest::loaded);
        line.findViewById(R.id.image_line_favorite).performClick();
        main.onBackPressed();
        screen(main, FavoritesFragment.class);
        // Teo was the only starred line, so unstarring it leaves the line tab empty.
        assertTrue(rows(tab(favorites, "line")).isEmpty());
    }

    /** J22: the map button on result screens: the stops' markers, the info window opening J16, a journey's polyline. */
    @Test
    public void mapShowsTheResultsAndOpensAStop() {
        MainActivity main = start();
        // A one-element array lets the map callback store the map for later checks.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        View button = main.findViewById(R.id.btnmap);
        RealTimeScheduleFragment hub = hub(main);
        // The map button is hidden on the hub and shown once a result list exists.
        assertEquals(View.GONE, button.getVisibility());
        pick(hub, R.id.autocomplete_search_stop_concello, "ame");
        list(main, R.id.list_near_stops);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // One marker per row: the three Ames stop pairs.
        waitFor(() -> idled() && map[0].getMarkers().size() == 3);
        // Marker 1 is Bertamiráns. Its info window shows the name and opens the stop when clicked.
        map[0].showInfoWindow(map[0].getMarkers().get(1));
        assertEquals("Bertamiráns", text(map[0].getInfoWindow(), R.id.info_window_stop_name));
        map[0].getInfoWindow().performClick();

        // The toggle is visible, so the stop was opened with its pair.
        assertEquals(View.VISIBLE, screen(main, StopDetailsFragment.class).getView().findViewById(R.id.btnstop1).getVisibility());
        rows(list(main, R.id.list_stop_details_bottom)).get(0).performClick();
        RouteDetailsStopFragment route = screen(main, RouteDetailsStopFragment.class);
        list(main, R.id.list_route_stops);
        // The map needs the route's line, so the button is pressed only after getLine is set.
        waitFor(() -> route.getLine() != null);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitFor(() -> idled() && map[0].getPolylines().size() == 1);
        // The polyline has one point per stop on the journey, and there is one marker per stop as
        // well.
        assertEquals(route.getStops().size(), map[0].getPolylines().get(0).getPoints().size());
        assertEquals(route.getStops().size(), map[0].getMarkers().size());
    }

    /** Pairing rule: stops whose ids match without their first three digits make one row. */
    @Test
    public void stopsPairByTheirIdWithoutItsFirstThreeDigits() {
        MainActivity main = start();
        SelectStationFragment stops = stopsNamed(main, "Bertamiráns");
        RecyclerView list = list(main, R.id.list_near_stops);
        // The ids drop their first three digits: 2001012 and 1001012 both give 1012 and pair.
        // 1001013 gives 1013. 10010120 gives 10120, so it stays alone. The ArrayList is a
        // resizable copy, since Arrays.asList is fixed-size.
        stops.successTask(new ArrayList<>(asList(new Stop(2001012, "Bertamiráns", null, null, null),
                new Stop(1001013, "Agro do Mestre", null, null, null), new Stop(1001012, "Bertamiráns", null, null, null),
                new Stop(10010120, "Outra", null, null, null))));
        // Four stops give three rows, in name order.
        assertEquals(asList("Agro do Mestre", "Bertamiráns", "Outra"), texts(list, R.id.text_view_next_stop_name));
        List<Stop> rows = stops.getSearchResponse();
        assertNull(rows.get(0).getRelationShip());
        // The paired row keeps 2001012, which came first in the input, as its stop, and holds
        // 1001012 as its relation.
        assertEquals(2001012, rows.get(1).getId().intValue());
        assertEquals(1001012, rows.get(1).getRelationShip().getId().intValue());
        assertNull(rows.get(2).getRelationShip());
    }

    /** Stop rows: stops with a distance first, then by name; a recycled row shows its new stop's distance or address. */
    @Test
    public void stopRowsSortByDistanceAndShowItOrTheAddress() {
        MainActivity main = start();
        SelectStationFragment stops = stopsNamed(main, "Bertamiráns");
        RecyclerView list = list(main, R.id.list_near_stops);
        Stop near = new Stop(1001013, "Agro do Mestre", null, null, null);
        // Only this stop has a distance, so it sorts first. The other two follow by name.
        near.setDistance(850d);
        Address address = new Address(null, null, "Rúa", "Maior", null, 3, null);
        stops.successTask(new ArrayList<>(asList(new Stop(1001011, "Milladoiro Centro", null, null, null),
                new Stop(1001012, "Bertamiráns", address, null, null), near)));
        assertEquals(asList("Agro do Mestre", "Bertamiráns", "Milladoiro Centro"), texts(list, R.id.text_view_next_stop_name));
        // One holder is bound to different positions in turn, as a RecyclerView recycles a row.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        TextView shown = row.itemView.findViewById(R.id.text_view_next_stop_address);
        // Each pass binds row 2 first (no distance, no address), where the field hides. Then it
        // binds a row with an address (1) or with a distance (0), where the field shows.
        for (int i : new int[]{1, 0}) {
            list.getAdapter().bindViewHolder(row, 2);
            assertEquals(View.GONE, shown.getVisibility());
            list.getAdapter().bindViewHolder(row, i);
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        // The loop ended on row 0, so the field shows its distance, whole metres followed by "
        // m.".
        assertEquals("850 m.", shown.getText().toString());
        list.getAdapter().bindViewHolder(row, 1);
        // Rebinding row 1 replaces the distance with the address's text.
        assertEquals(address.toString(), shown.getText().toString());
    }

    /** Departures rule: real time (expected times and a distance) in minutes up to 30, else the time; scheduled rows wait. */
    @Test
    public void passesShowMinutesUpTo30ElseTheTime() {
        MainActivity main = start();
        long now = System.currentTimeMillis();
        // 630000 ms is 10.5 minutes and is shown as "10 min". 3000000 ms is 50 minutes, above the
        // 30-minute limit.
        Date in10 = new Date(now + 630000);
        Date in50 = new Date(now + 3000000);
        Date past = new Date(now - 60000);
        String at50 = new SimpleDateFormat("HH:mm").format(in50);
        // Real time with an expected time up to 30 min gives minutes. Past and at distance "0"
        // gives "0 min", stopped. 50 min expected shows the expected clock time. A null distance
        // or expected time shows the aimed time, waiting.
        Object[][] cases = {
                {pass(in10, "800", in50), "10 min", R.drawable.en_marcha},
                {pass(past, "0", past), "0 min", R.drawable.en_parada},
                {pass(in50, "9000", in10), at50, R.drawable.en_marcha},
                {pass(in10, null, in50), at50, R.drawable.en_espera},
                {pass(null, null, in50), at50, R.drawable.en_espera}};
        for (Object[] c : cases) {
            // A fresh row for each case, so nothing from an earlier case stays on screen.
            View row = LayoutInflater.from(main).inflate(R.layout.holder_stop_details_list, null);
            new HolderStopDetailsStopList(row, main, null).setText((SchedulingInfo) c[0]);
            assertEquals(c[1], text(row, R.id.holder_stop_details_list_departure_text_view));
            assertEquals(c[2], resId(row.findViewById(R.id.statusimg)));
        }
    }

    /** Favourite rule: each star adds, then removes, its stop (under the id its pair shares) or its line. */
    @Test
    public void starsAddThenRemoveFavorites() {
        MainActivity main = start();
        ImageView star = stop(main, "Bertamiráns").getView().findViewById(R.id.image_stop_favorite);
        star.performClick();
        assertEquals(R.drawable.favorite, resId(star));
        // The favourite sits under the shared id 1012 and keeps both stop ids of the pair.
        FavoritesDao.Favorite favorite = DAO.getFavorites(1012, "stop").get(0);
        assertEquals(asList("Bertamiráns", "1001012", "2001012"), asList(favorite.getName(), favorite.getAux1(), favorite.getAux2()));
        star.performClick();
        assertEquals(R.drawable.no_favorite, resId(star));
        assertFalse(DAO.favoriteExists(1012, "stop"));

        LineDetailsFragment line = line(main, "teo");
        // Departures are loaded before the line star is clicked.
        line.onTimeSet(null, 5, 0, 0);
        waitFor(RealTimeTest::loaded);
        ImageView lineStar = line.getView().findViewById(R.id.image_line_favorite);
        lineStar.performClick();
        assertEquals(R.drawable.favorite, resId(lineStar));
        assertEquals(TEO_LINE, DAO.getFavorites(102, "line").get(0).getName());
        lineStar.performClick();
        assertEquals(R.drawable.no_favorite, resId(lineStar));
        assertFalse(DAO.favoriteExists(102, "line"));
    }

    /** MainActivity on its home menu, with the API token its menu fetched and its message closed. */
    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, as Robolectric
        // defines it.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        // The startup MaterialDialog is closed so later dialog() calls see the next dialog.
        dialog(MaterialDialog.class).dismiss();
        // A non-empty token shows that the menu's fetch has completed.
        assertFalse(PreferencesUtils.getApiToken().isEmpty());
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // The fragment shown in the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        // Both conditions are needed: the fragment can be in place before its view has been
        // created.
        waitFor(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return type.cast(shown(main));
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Only the latest dialog counts. An older dialog still showing does not satisfy the wait.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static boolean loaded() {
        // True when no ProgressDialog is showing. The tests use this to know a request has ended.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static boolean idled() {
        // Moves the main looper's clock 100 ms and returns true, so it can sit in an && chain and
        // advance time on each check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(item, 0);
    }

    private static RealTimeScheduleFragment hub(MainActivity main) {
        // The hub shows its pilot warning. dialog waits for it and it is closed before use.
        drawer(main, R.id.menu_lateral_right_real_time_schedule);
        dialog(AlertDialog.class).dismiss();
        return (RealTimeScheduleFragment) shown(main);
    }

    private static ModalSlideList<?> slide(RealTimeScheduleFragment hub, int field) {
        hub.getView().findViewById(field).performClick();
        // The slide list is added inside the hub's view. find returns the first one it meets.
        return find(hub.getView(), ModalSlideList.class);
    }

    private static void pick(RealTimeScheduleFragment hub, int field, String typed) {
        ModalSlideList<?> slide = slide(hub, field);
        RecyclerView list = find(slide, RecyclerView.class);
        // Typing before the list has loaded would filter nothing.
        waitFor(() -> list.getAdapter() != null);
        find(slide, EditText.class).setText(typed);
        // Clicks the first row left after filtering.
        rows(list).get(0).performClick();
    }

    private static SelectStationFragment stopsNamed(MainActivity main, String name) {
        EditText field = hub(main).getView().findViewById(R.id.edit_text_search_stop_name);
        field.setText(name);
        // The search action sends the typed name. Longer than three characters is needed, as J14
        // shows.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen(main, SelectStationFragment.class);
    }

    private static StopDetailsFragment stop(MainActivity main, String name) {
        stopsNamed(main, name);
        // Opens the first listed stop.
        rows(list(main, R.id.list_near_stops)).get(0).performClick();
        return screen(main, StopDetailsFragment.class);
    }

    private static LineDetailsFragment line(MainActivity main, String city) {
        pick(hub(main), R.id.auto_complete_search_lines_concello, city);
        // Opens the first line of the chosen municipality, then waits for its data to load.
        rows(list(main, R.id.list_view_lines_list)).get(0).performClick();
        LineDetailsFragment line = screen(main, LineDetailsFragment.class);
        waitFor(RealTimeTest::loaded);
        return line;
    }

    private static RecyclerView tab(FavoritesFragment favorites, String type) {
        // One-element array so the waiting lambda can hand the list back.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            idled();
            for (Fragment f : favorites.getChildFragmentManager().getFragments()) {
                // Only the resumed tab of the requested type is taken, since the pager can keep
                // other tab fragments alive.
                if (f instanceof FragmentTabFavorite && type.equals(((FragmentTabFavorite) f).type) && f.isResumed()) {
                    list[0] = f.getView().findViewById(R.id.list);
                }
            }
            // The adapter must be set too, because the favourites load after the view exists.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static RecyclerView list(MainActivity main, int id) {
        // The id must exist, be a RecyclerView and have an adapter before the list counts as
        // loaded.
        waitFor(() -> shown(main).getView() != null && shown(main).getView().findViewById(id) instanceof RecyclerView
                && ((RecyclerView) shown(main).getView().findViewById(id)).getAdapter() != null);
        return shown(main).getView().findViewById(id);
    }

    /** The rows of a list, each bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets its own new holder, so rows the screen would not lay out are
            // included.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> texts(RecyclerView list, int id) {
        return rows(list).stream().map(row -> text(row, id)).collect(Collectors.toList());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView v) {
        // The drawable's source resource, as Robolectric's shadow records it, compared with
        // R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first in child order, the given view itself first. It returns null when nothing
        // matches.
        T found = type.isInstance(v) ? type.cast(v) : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type);
        }
        return found;
    }

    private static SchedulingInfo pass(Date expected, String distance, Date aimed) {
        // A null expected time stays null and models a pass with no real-time data. Otherwise it
        // gets a date-T-time format with seconds.
        String e = expected == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(expected);
        // The aimed time uses a space and no seconds, and it is passed twice, as is the expected
        // time.
        String a = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(aimed);
        return new SchedulingInfo(1001012, 101, "L1", 10101, "Santiago - Agro do Mestre", 11001, 1001001, "Estación de Autobuses", null,
                1001013, "Agro do Mestre", null, a, a, e, e, distance);
    }
}

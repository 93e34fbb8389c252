/*
 * Tests for the service finder form and its results screen, together with the public static
 * helpers the other screen tests reuse. Helpers drive the real views: openFinder opens the form
 * from the drawer; type, pickDay and search fill it in and submit it; ready waits for a screen to
 * finish loading. row binds an adapter row, and dialog finds a showing dialog by predicate or
 * text. Tests check the number of results, paging, return trips, day changes, filters and the date
 * limits. One test changes the static ViewModelConstants.WEB_SERVICES_VERSION and a system
 * property, and restores both in a finally block.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.materialrangebar.RangeBar;
import com.google.android.material.navigation.NavigationView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityWebServicesVersion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingNew;
import gal.xunta.transportepublico.tpgal.view.contracts.FragmentContracts;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FragmentServicesFinderTest extends ServerTest {

    public static Fragment shown(MainActivity main) {
        // The current screen is whatever fragment sits in the activity's container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the shown screen is of that type and its progress dialog is gone. */
    public static Fragment ready(MainActivity main, Class<?> type) {
        // All three conditions must hold at once: the right type, a created view, and no child
        // progress dialog under the tag "FragmentDialogProgress".
        waitFor(() -> type.isInstance(shown(main)) && shown(main).getView() != null
                && shown(main).getChildFragmentManager().findFragmentByTag("FragmentDialogProgress") == null);
        return shown(main);
    }

    /** Opens the search form from the drawer, once its version call has answered. */
    public static Fragment openFinder(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(R.id.menu_lateral_right_services_finder, 0);
        // Opening is done through the drawer menu's identifier action, as a tap on that item
        // would.
        return ready(main, FragmentServicesFinder.class);
    }

    /** Binds row i of a list as the list would and returns its view. */
    public static View row(RecyclerView list, int i) {
        // A new holder is created and bound for position i rather than reading the on-screen
        // child. Rows that are not laid out can therefore still be read and clicked through the
        // listeners the adapter sets when binding.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The row of the list that shows the text, or null. */
    private static View find(RecyclerView list, String text) {
        // A list with no adapter yet is treated as empty, and the method then returns null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Rows without a textViewText are skipped instead of failing on a missing view.
            if (row.findViewById(R.id.textViewText) != null && text.equals(text(row, R.id.textViewText))) {
                return row;
            }
        }
        return null;
    }

    /** Types into a child finder of the form and picks a suggestion once the autocomplete shows it. */
    private static void type(Fragment finder, int id, String text, String pick) {
        View view = finder.getChildFragmentManager().findFragmentById(id).getView();
        ((EditText) view.findViewById(id == R.id.fragmentOperatorFinder ? R.id.editTextOperator : R.id.editTextLocation)).setText(text);
        RecyclerView list = view.findViewById(R.id.recyclerViewAutocomplete);
        // Suggestions arrive asynchronously. The wait needs the autocomplete panel visible and the
        // wanted text present before the click.
        waitFor(() -> view.findViewById(R.id.scrollViewAutocomplete).getVisibility() == View.VISIBLE && find(list, pick) != null);
        find(list, pick).performClick();
    }

    /** Picks the day so many days from today in the form's date picker. */
    private static void pickDay(Fragment finder, int days) {
        DatePickerDialog picker = picker(finder);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at 0, as DatePickerDialog.updateDate expects, so the month is
        // passed on unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker must close before continuing; otherwise the next tap could reach the dialog
        // instead of the form.
        waitFor(() -> !picker.isShowing());
    }

    private static DatePickerDialog picker(Fragment finder) {
        finder.getView().findViewById(R.id.textViewDate).performClick();
        // A tap on the date field opens the picker; it is found among the showing dialogs by its
        // class.
        return (DatePickerDialog) dialog(d -> d instanceof DatePickerDialog);
    }

    public static String day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // The date uses the dd/MM/yyyy pattern and the default time zone. Tests compare it with
        // the screens' date text. For example, day(0) is today and day(2) is two days ahead.
        return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
    }

    /** Searches from the form between two places on a day; returns the results screen once answered. */
    public static Fragment search(MainActivity main, Fragment finder, String from, String origin, String to, String destination, int days) {
        type(finder, R.id.fragmentLocationFinderOrigin, from, origin);
        type(finder, R.id.fragmentLocationFinderDestination, to, destination);
        pickDay(finder, days);
        finder.getView().findViewById(R.id.buttonSearch).performClick();
        // The search counts as answered only when the results screen is shown and its progress
        // dialog is gone.
        return ready(main, FragmentServicesFinderResults.class);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a showing dialog that matches and returns it. */
    public static Dialog dialog(Predicate<Dialog> matches) {
        // ShadowDialog lists every dialog shown so far, dismissed ones included. The isShowing
        // check keeps only those still open.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && matches.test(d)));
        // When several showing dialogs match, the first one in the shadow's list is returned.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && matches.test(d)).findFirst().get();
    }

    /** Waits for a showing dialog that shows the text and returns it. */
    public static Dialog dialog(String text) {
        // A match needs a TextView whose whole text equals the given string; a partial match does
        // not count.
        return dialog(d -> shows(d.getWindow().getDecorView(), text));
    }

    /** Opens the form's info dialog and follows its contracts link. */
    public static Fragment openContracts(MainActivity main) {
        main.findViewById(R.id.imageButtonInfoTpgal).performClick();
        // The info dialog is told apart by its contracts link, which is then clicked.
        dialog(d -> d.findViewById(R.id.textViewContracts) != null).findViewById(R.id.textViewContracts).performClick();
        return ready(main, FragmentContracts.class);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Children are searched depth first. A view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** J23: the important warnings show; origin, destination and date are required; stops, operator, type and day search. */
    @Test
    public void searchFormSearches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment finder = openFinder(main);
        dialog(main.getString(R.string.tpgal_warnings_dialog_important_one_or_many_lines)).dismiss();
        // Searching an empty form must not navigate. The same finder instance stays shown and the
        // date error appears.
        finder.getView().findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> true);
        assertSame(finder, shown(main));
        assertEquals(View.VISIBLE, finder.getView().findViewById(R.id.textViewErrorDate).getVisibility());

        // Together with the service type chosen below, these filters stay set for the search that
        // follows.
        type(finder, R.id.fragmentOperatorFinder, "taxi", "Taxi Rural de Brión");
        View types = finder.getChildFragmentManager().findFragmentById(R.id.fragmentServiceTypes).getView();
        types.findViewById(R.id.textViewServiceType).performClick();
        // The on-demand option is picked from the service type list by its localized text.
        find(types.findViewById(R.id.recyclerViewAutocomplete), main.getString(R.string.tpgal_services_finder_service_type_on_demand)).performClick();
        Fragment results = search(main, finder, "Bert", "Bertamiráns", "anxe", "Os Ánxeles", 2);
        // The header text gives the count of five services and the chosen origin and destination.
        assertEquals("5 servizos de Bertamiráns a Os Ánxeles", text(results.getView(), R.id.textViewResultsNumber));
        assertEquals(day(2), text(results.getView(), R.id.textViewDate));
    }

    /** J24: "N results", the next page on scroll, the return trip and its next page, the next day, the legend; transfers, whose booking asks for a session first. */
    @Test
    public void resultsOfDirectAndTransferTrips() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment finder = openFinder(main);
        Fragment results = search(main, finder, "Santiago", "Santiago de Compostela", "Ames", "Ames", 2);
        View view = results.getView();
        assertEquals("17 servizos de Santiago de Compostela a Ames", text(view, R.id.textViewResultsNumber));
        RecyclerView list = view.findViewById(R.id.recyclerViewResults);
        // The first page holds 10 rows of the 17 results.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row fetches the next page. The test waits until all 17 rows
        // are present.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        list.scrollToPosition(16); // to the end: the page after the last is asked for
        waitFor(() -> true);
        view.findViewById(R.id.textViewSearchReturnTrip).performClick();
        ready(main, FragmentServicesFinderResults.class);
        // The return trip swaps origin and destination in the same results screen, which now
        // reports 16 services.
        assertEquals("16 servizos de Ames a Santiago de Compostela", text(view, R.id.textViewResultsNumber));
        list.scrollToPosition(9);
        // Of the 16 return results, the first page holds 10. Scrolling to row 9 loads the
        // remaining 6.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        view.findViewById(R.id.textViewDateNext).performClick();
        ready(main, FragmentServicesFinderResults.class);
        // The next-day tap moves the search from day 2 to day 3.
        assertEquals(day(3), text(view, R.id.textViewDate));
        main.findViewById(R.id.imageButtonInfoTpgal).performClick();
        dialog(main.getString(R.string.tpgal_services_finder_results_legend)).dismiss();

        main.onBackPressed();
        ready(main, FragmentServicesFinder.class);
        // The transfer selector is opened, and the with-transfer option is chosen, before the
        // second search.
        finder.getView().findViewById(R.id.textViewTransferType).performClick();
        finder.getView().findViewById(R.id.textViewTextTransferTypeWithTransfer).performClick();
        results = search(main, finder, "Praza", "Praza de Galicia", "anxe", "Os Ánxeles", 2);
        assertEquals("6 servizos de Praza de Galicia a Os Ánxeles", text(results.getView(), R.id.textViewResultsNumber));
        View trip = row(results.getView().findViewById(R.id.recyclerViewResults), 0);
        // A transfer trip's extra text names the transfer stop.
        assertEquals(main.getString(R.string.tpgal_transfer_in) + " Bertamiráns", text(trip, R.id.textViewMoreInfo));
        trip.findViewById(R.id.buttonBookThisService).performClick();
        // Booking without a session must first show the must-login dialog.
        AlertDialog gate = (AlertDialog) dialog(main.getString(R.string.tpgal_bookings_must_login_to_make_bookings));
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !gate.isShowing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The trip is passed to the login screen, and its final destination stop must be the one
        // searched.
        assertEquals("Os Ánxeles", ((EntityRemoteService) LoginActivity.getParam(login)).getDestinationExpedition().getDestination().getBusstop());
        logIn(EMAIL, PASSWORD);
        // The row view bound earlier is reused. Its button, now clicked with a session, must open
        // the new-booking screen.
        trip.findViewById(R.id.buttonBookThisService).performClick();
        waitFor(() -> shown(main) instanceof FragmentBookingNew);
    }

    /** J23 rule: a server reporting 1.1.* gets the old calls (numresults, camelCase search, contracts.json). */
    @Test
    public void oldServerVersionGetsTheOldCalls() {
        // The shared version is saved, because the test sets it to null further down.
        EntityWebServicesVersion version = ViewModelConstants.WEB_SERVICES_VERSION;
        // The test sets the system property "stubs.server.version" to "1.1.3" before the activity
        // starts.
        System.setProperty("stubs.server.version", "1.1.3");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Fragment finder = openFinder(main);
            Fragment results = search(main, finder, "Bert", "Bertamiráns", "anxe", "Os Ánxeles", 1);
            assertEquals("5 servizos de Bertamiráns a Os Ánxeles", text(results.getView(), R.id.textViewResultsNumber));
            // The version is not known yet (the form's call failed or the app came back on the results): asked for then.
            ViewModelConstants.WEB_SERVICES_VERSION = null;
            results.getView().findViewById(R.id.textViewDateNext).performClick();
            ready(main, FragmentServicesFinderResults.class);
            // After the version is fetched again, the next day still lists results: the header is
            // visible and the date moves from day 1 to day 2.
            assertEquals(View.VISIBLE, results.getView().findViewById(R.id.textViewResultsNumber).getVisibility());
            assertEquals(day(2), text(results.getView(), R.id.textViewDate));
            main.onBackPressed();
            ready(main, FragmentServicesFinder.class);
            RecyclerView contracts = openContracts(main).getView().findViewById(R.id.recyclerViewContracts);
            // The contracts still list three rows when the server reports the older version.
            assertEquals(3, contracts.getAdapter().getItemCount());
        } finally {
            // The finally block clears the property and restores the version even when an
            // assertion fails, so later tests are unaffected.
            System.clearProperty("stubs.server.version");
            ViewModelConstants.WEB_SERVICES_VERSION = version;
        }
    }

    /** Rules: no past day in the form; no day before today in the results. */
    @Test
    public void noDayBeforeToday() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment finder = openFinder(main);
        DatePickerDialog picker = picker(finder);
        // The picker's minimum date, formatted the same way, must equal today.
        assertEquals(day(0), new SimpleDateFormat("dd/MM/yyyy").format(new Date(picker.getDatePicker().getMinDate())));
        picker.dismiss();
        Fragment results = search(main, finder, "Bert", "Bertamiráns", "anxe", "Os Ánxeles", 1);
        View view = results.getView();
        // Starting from day 1, one step back reaches today and is allowed.
        view.findViewById(R.id.textViewDatePrevious).performClick();
        ready(main, FragmentServicesFinderResults.class);
        assertEquals(day(0), text(view, R.id.textViewDate));
        view.findViewById(R.id.textViewDatePrevious).performClick();
        // Going back from today shows the not-allowed-dates dialog, and the date stays at today.
        dialog(main.getString(R.string.tpgal_services_finder_results_not_allowed_dates_before_today));
        assertEquals(day(0), text(view, R.id.textViewDate));
    }

    /** Rules of the filter: order by destination stop, stop text and the departure range (bounds included). */
    @Test
    public void filterOrdersAndKeepsTheTimeRange() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment results = search(main, openFinder(main), "Santiago", "Santiago de Compostela", "Ames", "Ames", 2);
        View dialog = openFilter(main, results);
        ((RadioButton) dialog.findViewById(R.id.radioButtonOrderByDestinationStop)).setChecked(true);
        RangeBar range = dialog.findViewById(R.id.rangeBarFilterByTime);
        // The range bar starts at its full span of 0 to 48.
        assertEquals("0", range.getLeftPinValue());
        assertEquals("48", range.getRightPinValue());
        // Pins 18 and 34 match the times 09:00 and 17:00 checked below, with each step being half
        // an hour: 18 × 30 min = 9 h and 34 × 30 min = 17 h.
        range.setRangePinsByValue(18, 34);
        dialog.findViewById(R.id.buttonSearch).performClick();
        RecyclerView list = results.getView().findViewById(R.id.recyclerViewResults);
        waitFor(() -> list.getAdapter() != null);
        // Nine of the 17 results depart inside the range.
        assertEquals(9, list.getAdapter().getItemCount());
        for (int i = 0; i < 9; i++) {
            String time = text(row(list, i), R.id.textViewOriginTime);
            // Times are compared as strings, which works because they are zero-padded as HH:mm.
            // Both bounds count as inside.
            assertTrue(time, time.compareTo("09:00") >= 0 && time.compareTo("17:00") <= 0);
            // Sorted by destination stop, the first five rows end at Bertamiráns and the other
            // four at Milladoiro Centro.
            assertEquals(i < 5 ? "Bertamiráns" : "Milladoiro Centro", text(row(list, i), R.id.textViewDestinationBusStop));
        }

        dialog = openFilter(main, results);
        ((EditText) dialog.findViewById(R.id.editTextFilterByStopName)).setText("milladoiro");
        dialog.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** J24: results recreated with their view model (the activity recreated by a setting change) list the first page once. */
    @Test
    public void recreatedResultsListTheFirstPageOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        search(controller.get(), openFinder(controller.get()), "Santiago", "Santiago de Compostela", "Ames", "Ames", 2);
        // recreate returns the controller, and get gives the new activity. Views from the old one
        // are no longer used after this.
        MainActivity main = controller.recreate().get();
        main.onBackPressed();
        RecyclerView list = ready(main, FragmentServicesFinderResults.class).getView().findViewById(R.id.recyclerViewResults);
        // The rebuilt results must hold the 10 rows of one first page, the same as the fresh
        // search.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    private static View openFilter(MainActivity main, Fragment results) {
        main.findViewById(R.id.imageButtonFilterTpgal).performClick();
        // The filter is a child dialog fragment of the results screen. ready is used so the
        // results have settled before that child is looked up.
        ready(main, FragmentServicesFinderResults.class);
        return results.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentDialogServicesResultsFilter && f.isVisible()).findFirst().get().getView();
    }
}

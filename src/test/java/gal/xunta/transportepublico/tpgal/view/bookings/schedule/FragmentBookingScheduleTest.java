/*
 * Tests for the booking schedule screen, run against the test server through the main activity.
 * Each test books one trip with open, which opens that trip's schedule. It then sets dates and a
 * frequency and confirms. confirm turns the results dialog into a list of strings: a header line,
 * then one entry per row. expected builds only the header, and each test appends the dates in the
 * order the dialog lists its rows. Login, booking, waiting and dialog lookups come from the static
 * helpers of BookingsTest and ServerTest.
 */
package gal.xunta.transportepublico.tpgal.view.bookings.schedule;

import static gal.xunta.transportepublico.tpgal.view.bookings.BookingsTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.fragment.MenuFragment;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FragmentBookingScheduleTest extends ServerTest {

    /** Books that trip on that day and opens its schedule from its row in the list. */
    private static Fragment open(MainActivity main, int expedition, int days) throws Exception {
        logIn(EMAIL, PASSWORD);
        book(service(expedition, 1032, 1012, day(days)), day(days), 1);
        RecyclerView list = openList(main);
        // The list's start date is moved to the booked day before the trip's row is searched for.
        // The schedule button is then clicked inside that row.
        pick(shown(main), R.id.fragmentDateFrom, day(days));
        row(list, trip(expedition, days)).findViewById(R.id.buttonBookingSchedule).performClick();
        // The schedule screen replaces the list asynchronously, so the container is polled until
        // it holds it.
        waitFor(() -> shown(main) instanceof FragmentBookingSchedule);
        return shown(main);
    }

    /** Confirms; the result dialog's count, then each row's date, followed by the text of a refused one. */
    private static List<String> confirm(MainActivity main, Fragment schedule) {
        view(main, R.id.buttonBookingConfirm).performClick();
        AlertDialog question = dialog(null);
        assertEquals(main.getString(R.string.tpgal_booking_schedule_confirmation_question), message(question));
        press(question, DialogInterface.BUTTON_POSITIVE);
        // The results dialog is a child fragment of the schedule screen, not a window dialog. The
        // supplier queries that fragment manager again on each poll, so it sees the dialog once it
        // has been added.
        Supplier<Optional<Fragment>> dialog = () -> schedule.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentDialogBookingScheduleResults).findFirst();
        waitFor(() -> dialog.get().isPresent());
        // The double get cannot fail here because the wait above only ends once the Optional is
        // present.
        View results = dialog.get().get().getView();
        RecyclerView rows = results.findViewById(R.id.recyclerView);
        String refused = main.getString(R.string.tpgal_booking_schedule_results_failed_booking);
        List<String> shown = new ArrayList<>();
        shown.add(((TextView) results.findViewById(R.id.textViewResultsCount)).getText().toString());
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = at(rows, i);
            String text = ((TextView) row.findViewById(R.id.textViewText)).getText().toString();
            // Only the first ten characters of a row's date are kept, matching the day/month/year
            // form built by ExtensionDate. A refused row gets a space and the refused text
            // appended, so the expected lists must carry that same suffix.
            shown.add(((TextView) row.findViewById(R.id.textViewDate)).getText().toString().substring(0, 10) + (text.equals(refused) ? " " + text : ""));
        }
        return shown;
    }

    private static List<String> expected(MainActivity main, int failed, int made) {
        List<String> expected = new ArrayList<>();
        // This gives the header line: failed count, failed label, " / ", made count, successful
        // label. For example, expected(main, 1, 3) yields "1 <failed label> / 3 <successful
        // label>".
        expected.add(failed + " " + main.getString(R.string.tpgal_booking_schedule_results_failed_bookings) + " / "
                + made + " " + main.getString(R.string.tpgal_booking_schedule_results_successful_bookings));
        return expected;
    }

    /** J32: every third day from the booking's own day, which is refused as already booked. */
    @Test
    public void scheduleDaily() throws Exception {
        MainActivity main = main();
        Fragment schedule = open(main, 32003, 21);
        // The start date is the same day booked by open, so the first generated date collides with
        // that booking.
        pick(schedule, R.id.fragmentDateFrom, day(21));
        view(main, R.id.linearLayoutFrequencyDaily).performClick();
        view(main, R.id.frameLayoutFrequencyDaily).performClick();
        // The row at index 2 of the daily interval list is clicked. The expected dates below step
        // by three days.
        shadowOf(dialog(null).getListView()).performItemClick(2);
        waitFor(() -> true);
        // One refusal (day 21, booked already) and three bookings, for days 24, 27 and 30.
        List<String> expected = expected(main, 1, 3);
        expected.add(ExtensionDate.toDaySlashMonthSlashYear(day(21)) + " " + main.getString(R.string.tpgal_booking_schedule_results_failed_booking));
        // This produces days 24, 27 and 30: three dates, matching the made count of 3.
        for (int days = 24; days <= 30; days += 3) {
            expected.add(ExtensionDate.toDaySlashMonthSlashYear(day(days)));
        }
        assertEquals(expected, confirm(main, schedule));
    }

    /** Weekly needs a day; then it books the chosen week days between the two dates. */
    @Test
    public void scheduleWeekly() throws Exception {
        MainActivity main = main();
        Fragment schedule = open(main, 32002, 14);
        pick(schedule, R.id.fragmentDateFrom, day(15));
        pick(schedule, R.id.fragmentDateTo, day(28));
        view(main, R.id.linearLayoutFrequencyWeekly).performClick();
        // Confirming in weekly mode with no week day selected must show the select-a-day warning,
        // not the confirmation question.
        view(main, R.id.buttonBookingConfirm).performClick();
        AlertDialog refused = dialog(null);
        assertEquals(main.getString(R.string.tpgal_booking_schedule_select_at_least_one_day), message(refused));
        press(refused, DialogInterface.BUTTON_POSITIVE);

        view(main, R.id.textViewDayOfWeekMonday).performClick();
        view(main, R.id.textViewDayOfWeekThursday).performClick();
        // The range from day 15 to day 28 spans 14 consecutive days, which holds each week day
        // exactly twice. Mondays and Thursdays therefore give 4 bookings and no refusals.
        List<String> expected = expected(main, 0, 4);
        for (int days = 15; days <= 28; days++) {
            // The week day is taken at the same offset that day(days) formats, so each date added
            // matches the one the screen books.
            DayOfWeek weekDay = LocalDate.now().plusDays(days).getDayOfWeek();
            if (weekDay == DayOfWeek.MONDAY || weekDay == DayOfWeek.THURSDAY) {
                expected.add(ExtensionDate.toDaySlashMonthSlashYear(day(days)));
            }
        }
        assertEquals(expected, confirm(main, schedule));
    }

    /** A week day picked shows so after the activity is recreated, and a tap on it takes it back. */
    @Test
    public void weekDayOutlivesRecreation() throws Exception {
        // A controller is kept, not just the activity, so the activity can be recreated later.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits for the menu screen before open navigates away from it.
        waitFor(() -> shown(activity.get()) instanceof MenuFragment);
        open(activity.get(), 32002, 10);
        view(activity.get(), R.id.linearLayoutFrequencyWeekly).performClick();
        view(activity.get(), R.id.textViewDayOfWeekMonday).performClick();

        // again returns the new MainActivity built by recreate. Views from the old activity must
        // not be used after this point.
        MainActivity main = again(activity::recreate);
        // Weekly is tapped again on the recreated screen to show the day selectors, which the
        // assertion needs.
        view(main, R.id.linearLayoutFrequencyWeekly).performClick();
        TextView monday = view(main, R.id.textViewDayOfWeekMonday);
        // The primary colour on Monday's label shows that the picked day survived recreation.
        assertEquals(main.getColor(R.color.colorPrimary), monday.getCurrentTextColor());
        // Tapping the picked Monday clears it. The confirm that follows then meets the same
        // warning as with no day picked.
        monday.performClick();
        view(main, R.id.buttonBookingConfirm).performClick();
        assertEquals(main.getString(R.string.tpgal_booking_schedule_select_at_least_one_day), message(dialog(null)));
    }
}

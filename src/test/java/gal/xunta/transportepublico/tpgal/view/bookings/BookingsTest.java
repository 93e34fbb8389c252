/*
 * End-to-end tests of the booking screens, run on Robolectric against the test server base class.
 * Static helpers start MainActivity on its menu or rebuild it after recreation or state restore,
 * find and answer the newest dialog, and fetch services and make bookings through the remote
 * repositories and the booking view model. Other helpers open the bookings list and locate its
 * rows by predicate. Most helpers end with a waitFor, so the next step reads the UI after pending
 * work. The tests build bookings on distinct service ids and day offsets and then drive the form,
 * the list, the detail and the cancel flows, including state kept across recreation and process
 * restore.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.fragment.MenuFragment;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRate;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteServices;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteTransfer;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDate;
import gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinder;
import gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinderResults;
import gal.xunta.transportepublico.tpgal.viewmodel.bookings.ViewModelFragmentBookingNew;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class BookingsTest extends ServerTest {

    public static MainActivity main() {
        // Returns the activity only once MenuFragment holds the container, the common start for
        // drawer and tile actions.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) instanceof MenuFragment);
        return main;
    }

    /**
     * Makes the activity again, as a configuration change or a restored process does, and goes back from the menu it
     * opens on top to the screen restored under it. The app's tasks run at once, so that menu is left with none in flight.
     */
    public static MainActivity again(Supplier<ActivityController<MainActivity>> make) {
        // The executor is overridden before make.get(), so tasks that the rebuilt activity starts
        // during its own setup already run synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = make.get().get();
        waitFor(() -> shown(main) instanceof MenuFragment);
        main.onBackPressed();
        // This waitFor on a condition that is always true follows the back press, so the caller
        // gets the activity after that step has been handled.
        waitFor(() -> true);
        return main;
    }

    public static Fragment shown(MainActivity main) {
        // The shown screen is whatever fragment currently sits in R.id.container, or null before
        // one is added.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The newest showing dialog of that type shown after the one given (after none: any), once there is one. */
    public static <T extends Dialog> T dialog(Class<T> type, Dialog previous) {
        // Shown dialogs are scanned from newest to oldest, stopping at previous without checking
        // it, so previous and anything older are never returned. With previous null the whole list
        // is scanned. Only dialogs still showing match, so a dismissed dialog of the right type is
        // skipped.
        Supplier<T> newest = () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && shown.get(i) != previous; i--) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    return type.cast(shown.get(i));
                }
            }
            return null;
        };
        // The supplier is evaluated again after the wait, so the result is the newest match at
        // that moment.
        waitFor(() -> newest.get() != null);
        return newest.get();
    }

    /**
     * AlertDialog here is the appcompat class, so only appcompat alert dialogs are matched.
     */
    public static AlertDialog dialog(Dialog previous) {
        return dialog(AlertDialog.class, previous);
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The dialog itself is returned, so a caller can pass it on as previous for the next lookup,
     * as in dialog(press(...)).
     */
    public static AlertDialog press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitFor(() -> true);
        return dialog;
    }

    /** A day from today at 06:00, so that every trip of that day comes after it. */
    public static Date day(int days) {
        // Calendar.add on DATE rolls month and year over as needed, so day(40) is 40 calendar days
        // ahead. Only hour and minute are set, so seconds and milliseconds stay those of now.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 6);
        c.set(Calendar.MINUTE, 0);
        return c.getTime();
    }

    public static EntityRemoteService service(int expedition, int origin, int destination, Date date) throws Exception {
        // Asks for the first page of ten bus-stop-to-bus-stop results for that expedition and day,
        // and takes the first one. A null body or an empty result list throws here, failing the
        // test at this step.
        return RepositoryRemoteServices.getImplementation().search(origin, destination, "busstop", "busstop", null, null, null,
                date.getTime(), null, expedition, 1, 10).execute().body().getResults().get(0);
    }

    /** Books through the booking form's view model and returns the text the form shows. */
    public static String book(EntityRemoteService service, Date date, int seats) {
        // The view model is built on the application, so bookings can be made with no screen
        // involved.
        ViewModelFragmentBookingNew booking = new ViewModelFragmentBookingNew(RuntimeEnvironment.getApplication());
        booking.makeBooking(service, date, seats, false, "");
        // The result is read once it is non-null, and its message is the text the form would show
        // for success or failure, which the tests compare with resource strings.
        waitFor(() -> booking.resultMakeBooking.getValue() != null);
        return booking.resultMakeBooking.getValue().getMessage();
    }

    public static RecyclerView openList(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(R.id.menu_lateral_right_bookings, 0);
        waitFor(() -> shown(main) instanceof FragmentBookingsList);
        // The list view is looked up on the whole activity once FragmentBookingsList is shown.
        return main.findViewById(R.id.recyclerViewResults);
    }

    @SuppressWarnings("unchecked")
    public static List<EntityRemoteBooking> items(RecyclerView list) {
        // This reads the adapter's backing list, so it holds the bookings loaded so far, including
        // pages added by scrolling.
        return ((AdapterRecyclerViewGeneric<EntityRemoteBooking, ?>) list.getAdapter()).getList();
    }

    /** Picks a date in one of the screen's date fields through its date picker dialog. */
    public static void pick(Fragment screen, int field, Date date) {
        ((FragmentDate) screen.getChildFragmentManager().findFragmentById(field)).getView().performClick();
        // Clicking the field's view opens a DatePickerDialog; with previous null, the newest one
        // showing is taken.
        DatePickerDialog picker = dialog(DatePickerDialog.class, null);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, as updateDate expects, so the three values pass through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the picked date to the field; the wait lets whatever it
        // triggers be processed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The list row of the first booking that matches, once the list holds it. */
    public static View row(RecyclerView list, Predicate<EntityRemoteBooking> which) {
        // The wait is needed because pages arrive asynchronously. indexOf then finds the position
        // of the first match, which the adapter list already holds.
        waitFor(() -> items(list).stream().anyMatch(which));
        return at(list, items(list).indexOf(items(list).stream().filter(which).findFirst().get()));
    }

    public static View at(RecyclerView list, int position) {
        // A row that is off screen has no view holder until the list is scrolled to it and binds
        // it, hence the scroll and the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Predicate<EntityRemoteBooking> id(String id) {
        // Ids such as "3_1" are compared with equals, called on the booking's id.
        return b -> b.getBookingId().equals(id);
    }

    public static Predicate<EntityRemoteBooking> trip(int expedition, int days) {
        // Matches bookings of that expedition with status 1, unlike the status 2 a cancelled row
        // has in cancelBooking. Dates are compared as dd/MM/yyyy strings, so the time of day plays
        // no part.
        String date = ExtensionDate.toDaySlashMonthSlashYear(day(days));
        return b -> b.getService().getId() == expedition && b.getStatus() == 1
                && ExtensionDate.toDaySlashMonthSlashYear(b.getDate()).equals(date);
    }

    public static <T extends View> T view(MainActivity main, int id) {
        // The search is limited to the top fragment's view, so an id that also exists in a
        // fragment lower in the stack, such as the price field of both form and detail, resolves
        // to the screen on top.
        return shown(main).getView().findViewById(id);
    }

    public static boolean visible(View row, int id) {
        // Only VISIBLE counts; both INVISIBLE and GONE give false.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** J28: a trip with a regular and an on-demand leg booked with two seats and a phone typed in; a "no" first keeps the form. */
    @Test
    public void bookNew() throws Exception {
        MainActivity main = main();
        logIn("sabela.pena@example.com", PASSWORD);
        Date date = day(3);
        EntityRemoteService service = new EntityRemoteService(RepositoryRemoteTransfer.getImplementation()
                .searchServicesWithTransfers(1002, 1032, date.getTime(), date.getTime(), 1, 10).execute().body().getResults().get(0));
        // The destination expedition is the leg whose cash rate the form is expected to show, and
        // whose stops and times the success message names.
        EntityRemoteService leg = service.getDestinationExpedition();
        // The expected per-seat price is asked from the rate service with the session token, for
        // that leg's stop pair, id and day, so the form is checked against the server's value.
        float cash = RepositoryRemoteRate.getImplementation().searchRate("Bearer " + RepositoryPreferences.getSessionToken(),
                leg.getOrigin().getBusStopId(), leg.getDestination().getBusStopId(), leg.getId(),
                ExtensionDate.toDaySlashMonthSlashYear(date)).execute().body().getResults().getCashRate();

        main.onChangeFragment(new FragmentBookingNew().setService(service).setDate(date), true);
        waitFor(() -> shown(main) instanceof FragmentBookingNew);
        // The form opens with a warnings dialog that is accepted first. It is then kept as the
        // marker after which the seats list dialog is looked for.
        AlertDialog warnings = press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        TextView price = view(main, R.id.textViewBookingPriceCash);
        // The price field holds text starting with "--" until the rate arrives.
        waitFor(() -> !price.getText().toString().startsWith("--"));
        // The rate is formatted with two decimals in the default locale, followed by the per-seat
        // euro unit string.
        assertEquals(String.format("%.2f %s", cash, main.getString(R.string.tpgal_bookings_unit_euro_each_seat)), price.getText().toString());

        view(main, R.id.frameLayoutBookingSeats).performClick();
        AlertDialog seats = dialog(warnings);
        // List item 1 is the second choice, which the field then shows as "2".
        shadowOf(seats.getListView()).performItemClick(1);
        waitFor(() -> true);
        assertEquals("2", ((TextView) view(main, R.id.textViewBookingSeats)).getText().toString());
        view(main, R.id.checkBoxAdaptedTransport).performClick();
        view(main, R.id.buttonBookingConfirm).performClick();
        // With no phone number typed, confirming shows a dialog asking for one instead of booking.
        AlertDialog noPhone = dialog(seats);
        assertEquals(main.getString(R.string.tpgal_bookings_make_booking_no_phone_number_message), message(noPhone));
        press(noPhone, DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(main, R.id.editTextUserPhoneNumber)).setText("600777888");
        view(main, R.id.buttonBookingConfirm).performClick();
        // The negative answer is kept as the marker for the next confirmation. Opening the list
        // and going back then checks that the form is still on the back stack.
        AlertDialog no = press(dialog(noPhone), DialogInterface.BUTTON_NEGATIVE);
        openList(main);
        main.onBackPressed();
        waitFor(() -> true);
        assertTrue(shown(main) instanceof FragmentBookingNew);
        view(main, R.id.buttonBookingConfirm).performClick();
        // The confirmation is found after the refused one and accepted. The result dialog is then
        // looked for after that confirmation, so no earlier dialog is taken for it.
        AlertDialog result = dialog(press(dialog(no), DialogInterface.BUTTON_POSITIVE));
        // The expected text joins the success prefix with the leg's stop names and its origin and
        // destination times taken from the service.
        assertEquals(main.getString(R.string.tpgal_bookings_make_booking_success_from) + " Bertamiráns(" + leg.getOrigin().getTime()
                + ") a Os Ánxeles(" + leg.getDestination().getTime() + ")", message(result));
        // A successful booking stores the typed phone number in preferences.
        assertEquals("600777888", RepositoryPreferences.getUserPhoneNumber());

        press(result, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button of the result dialog leads to the services finder results.
        waitFor(() -> shown(main) instanceof FragmentServicesFinderResults);
    }

    /** Seats run out (015) and a trip after its limit hour is refused with the next date (020). */
    @Test
    public void seatsAndCutOff() throws Exception {
        logIn(EMAIL, PASSWORD);
        Date date = day(20);
        // A one-seat-per-call check would not show the limit, so the same service 20 days ahead is
        // booked three times with three seats each.
        EntityRemoteService service = service(31005, 1012, 1032, date);
        Context app = RuntimeEnvironment.getApplication();
        String made = app.getString(R.string.tpgal_bookings_make_booking_success_from) + " Bertamiráns(18:30) a Os Ánxeles(18:48)";
        String failed = app.getString(R.string.tpgal_bookings_make_booking_failed_from) + " Bertamiráns(18:30) a Os Ánxeles(18:48) - ";
        // The first two bookings of three seats succeed, and the third is refused with the text
        // for seats not available.
        assertEquals(made, book(service, date, 3));
        assertEquals(made, book(service, date, 3));
        assertEquals(failed + app.getString(R.string.tpgal_bookings_make_booking_failure_number_of_seats_requested_is_not_available),
                book(service, date, 3));

        ZoneId madrid = ZoneId.of("Europe/Madrid");
        // The expected next bookable day is tomorrow in that zone before 20:00 local time, and the
        // day after from 20:00 on. For example, a run at 21:00 expects two days ahead.
        LocalDate next = LocalDate.now(madrid).plusDays(LocalTime.now(madrid).getHour() < 20 ? 1 : 2);
        // Booking for now with one seat fails with the next-date text plus that day in dd/MM/yyyy.
        assertEquals(failed + app.getString(R.string.tpgal_bookings_make_booking_failed_next_date) + " "
                + next.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), book(service, new Date(), 1));
    }

    /** J29: the drawer's entry asks for a login first; the list pages between the dates chosen. */
    @Test
    public void bookingsList() throws Exception {
        MainActivity main = main();
        RecyclerView list = openList(main);
        // Opening the list while logged out shows a login dialog on top of it.
        AlertDialog gate = dialog(null);
        assertEquals(main.getString(R.string.tpgal_bookings_must_login_to_make_bookings), message(gate));
        press(gate, DialogInterface.BUTTON_POSITIVE);
        // The positive answer starts LoginActivity. The test signs in through logIn and hands
        // RESULT_OK back, so the list then loads for that user.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(EMAIL, PASSWORD);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        // Booking 3_1 is shown with its line code, stops and on-demand mark joined in one text.
        assertEquals("XG503 - Bertamiráns - Os Ánxeles (baixo demanda)",
                ((TextView) row(list, id("3_1")).findViewById(R.id.textViewBookingService)).getText().toString());

        // This books one seat on expedition 31004 for each of days 40 to 50, eleven bookings in
        // all.
        for (int days = 40; days <= 50; days++) {
            book(service(31004, 1012, 1032, day(days)), day(days), 1);
        }
        // The end date is set before the start date, each pick followed by a wait for a full first
        // page of ten.
        pick(shown(main), R.id.fragmentDateTo, day(50));
        waitFor(() -> items(list).size() >= 10);
        pick(shown(main), R.id.fragmentDateFrom, day(40));
        waitFor(() -> items(list).size() >= 10);
        // Scrolling to the tenth item, position 9, makes the list load the next page, bringing it
        // to the eleventh booking.
        list.scrollToPosition(9);
        waitFor(() -> items(list).size() == 11);
        // Every loaded booking in the range belongs to 31004, so the range holds only those
        // eleven.
        assertTrue(items(list).stream().allMatch(b -> b.getService().getId() == 31004));
        view(main, R.id.floatingActionButtonNewBooking).performClick();
        waitFor(() -> shown(main) instanceof FragmentServicesFinder);
        dialog(gate); // its important warnings, so that no answer is left in flight
    }

    /** Which buttons a booking offers: survey once past if neither rated nor cancelled, cancel until its day. */
    @Test
    public void bookingButtons() {
        MainActivity main = main();
        logIn(EMAIL, PASSWORD);
        // This time the list is opened from the menu's bookings tile, not from the drawer.
        main.findViewById(R.id.linear_layout_bookings).performClick();
        waitFor(() -> shown(main) instanceof FragmentBookingsList);
        RecyclerView list = main.findViewById(R.id.recyclerViewResults);
        // Starting 12 days back brings the past bookings 1_1 and 2_1 into the list.
        pick(shown(main), R.id.fragmentDateFrom, day(-12));
        for (String id : Arrays.asList("1_1", "2_1", "3_1", "4_1")) {
            View row = row(list, id(id));
            // Only 1_1 shows the survey button, and only 3_1 the cancel button. The id is passed
            // as the assertion message, so a failure names the booking.
            assertEquals(id, id.equals("1_1"), visible(row, R.id.buttonBookingSurvey));
            assertEquals(id, id.equals("3_1"), visible(row, R.id.buttonBookingCancel));
            assertTrue(id, visible(row, R.id.buttonBookingSchedule));
        }
    }

    /** J30: the detail shows the QR, the price and the linked seat, whose detail saves the passbook. */
    @Test
    public void bookingDetail() throws Exception {
        MainActivity main = main();
        logIn(EMAIL, PASSWORD);
        RecyclerView list = openList(main);
        row(list, id("3_1")).performClick();
        waitFor(() -> shown(main) instanceof FragmentBookingDetail);
        // The QR bitmap is read back into ARGB pixels and decoded with ZXing's QR reader, and it
        // must carry the booking id.
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(main, R.id.imageViewBookingQr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("3_1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertEquals("1", ((TextView) view(main, R.id.textViewBookingSeat)).getText().toString());
        TextView price = view(main, R.id.textViewBookingPriceCash);
        waitFor(() -> !price.getText().toString().equals("--"));
        // The price is checked by its shape: digits, a dot or comma, two decimals and the euro
        // sign, so either decimal separator passes.
        assertTrue(price.getText().toString(), price.getText().toString().matches("\\d+[.,]\\d\\d €"));
        RecyclerView linked = view(main, R.id.recyclerViewBookingsLinked);
        // The detail lists exactly one linked booking, 3_2, and clicking it opens that booking's
        // own detail.
        waitFor(() -> linked.getAdapter() != null && linked.getChildCount() == 1);
        assertEquals("3_2", ((TextView) linked.getChildAt(0).findViewById(R.id.textViewBookingId)).getText().toString());
        linked.getChildAt(0).performClick();
        waitFor(() -> shown(main) instanceof FragmentBookingDetail && "3_2".equals(
                ((TextView) view(main, R.id.textViewBookingId)).getText().toString()));

        // The public downloads folder is created and write permission is granted before the button
        // is pressed, so the save reaches the success dialog.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(main, R.id.buttonBookingPassbookDownload).performClick();
        assertEquals(main.getString(R.string.tpgal_bookings_save_passbook_success), message(dialog(null)));
        // The passbook is fetched from the server for the same booking, and the file saved as
        // 3_2.pkpass must match it byte for byte.
        byte[] served = RepositoryRemoteBooking.getImplementation().getPassbook("gl", "3_2", 1, "31323334353637385A").execute().body().bytes();
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(downloads, "3_2.pkpass").toPath())));
    }

    /** J29-J31: a list opened from a date keeps the date picked, and a booking cancelled in its detail stays so, after recreation. */
    @Test
    public void recreatedAfterDatePickedAndCancel() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        logIn(EMAIL, PASSWORD);
        // A booking on 32004 five days ahead is made so that it appears once the start date is
        // moved to day 2.
        book(service(32004, 1032, 1012, day(5)), day(5), 1);
        // The list starts from an init date 12 days back. Picking day 2 afterwards shows whether
        // recreation keeps the picked date rather than the init one.
        main.onChangeFragment(new FragmentBookingsList().setInitDate(day(-12)), true);
        waitFor(() -> shown(main) instanceof FragmentBookingsList);
        pick(shown(main), R.id.fragmentDateFrom, day(2));
        row(main.findViewById(R.id.recyclerViewResults), trip(32004, 5)).performClick();
        waitFor(() -> shown(main) instanceof FragmentBookingDetail);
        main.findViewById(R.id.imageButtonCancelBookingTpgal).performClick();
        press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        // Cancelling is confirmed, and the detail must then show its cancelled status text.
        waitFor(() -> visible(shown(main).getView(), R.id.textViewBookingStatusCancelled));

        // The recreate call is passed as a supplier, so it runs after again() has switched tasks
        // to run at once.
        MainActivity recreated = again(activity::recreate);
        assertTrue(shown(recreated) instanceof FragmentBookingDetail);
        assertTrue(visible(shown(recreated).getView(), R.id.textViewBookingStatusCancelled));
        recreated.onBackPressed();
        waitFor(() -> shown(recreated) instanceof FragmentBookingsList);
        waitFor(() -> !items(view(recreated, R.id.recyclerViewResults)).isEmpty()); // its refresh, ended before the next test
        // The start field must still read day 2, not the init date given to the list.
        assertEquals(ExtensionDate.toDaySlashMonthSlashYear(day(2)), ((TextView) view(recreated, R.id.fragmentDateFrom)
                .findViewById(R.id.textViewDate)).getText().toString());
    }

    /** J28, J30: the booking form and a detail restored after the process ended ask again for their price and linked bookings. */
    @Test
    public void restoredAfterProcessEnded() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        logIn(EMAIL, PASSWORD);
        // The form, the list and the detail are stacked in that order, so the restored activity
        // has all three to go back through.
        main.onChangeFragment(new FragmentBookingNew().setService(service(31005, 1012, 1032, day(6))).setDate(day(6)), true);
        waitFor(() -> shown(main) instanceof FragmentBookingNew);
        row(openList(main), id("3_1")).performClick();
        waitFor(() -> shown(main) instanceof FragmentBookingDetail);
        Bundle state = new Bundle();
        // State is saved after pause and stop. A new activity is then built from that bundle, so
        // the fragments come back in a new instance rather than the paused one.
        activity.pause().stop().saveInstanceState(state);

        MainActivity restored = again(() -> Robolectric.buildActivity(MainActivity.class).setup(state));
        // The restored detail must load its linked booking and its price again.
        RecyclerView linked = view(restored, R.id.recyclerViewBookingsLinked);
        waitFor(() -> linked.getAdapter() != null && linked.getChildCount() == 1);
        TextView price = view(restored, R.id.textViewBookingPriceCash);
        waitFor(() -> !price.getText().toString().equals("--"));
        restored.onBackPressed();
        waitFor(() -> shown(restored) instanceof FragmentBookingsList);
        waitFor(() -> !items(view(restored, R.id.recyclerViewResults)).isEmpty()); // its refresh, ended before the next test
        // A second back press returns to the form, whose price must also load again.
        restored.onBackPressed();
        waitFor(() -> shown(restored) instanceof FragmentBookingNew);
        TextView formPrice = view(restored, R.id.textViewBookingPriceCash);
        waitFor(() -> !formPrice.getText().toString().startsWith("--"));
    }

    /** J31: a booking cancelled from its row shows as cancelled; past its limit hour the detail refuses with its own text. */
    @Test
    public void cancelBooking() throws Exception {
        MainActivity main = main();
        logIn(EMAIL, PASSWORD);
        book(service(32004, 1032, 1012, day(4)), day(4), 1);
        RecyclerView list = openList(main);
        // This time cancelling starts from the row's own cancel button, not from the detail.
        row(list, trip(32004, 4)).findViewById(R.id.buttonBookingCancel).performClick();
        AlertDialog confirm = dialog(null);
        assertEquals(main.getString(R.string.tpgal_bookings_cancel_confirmation), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The cancelled booking then has status 2, a red status badge, and no cancel button in its
        // row.
        View row = row(list, b -> b.getService().getId() == 32004 && b.getStatus() == 2);
        assertEquals(Color.RED, ((ShapeDrawable) row.findViewById(R.id.textViewBookingStatus).getBackground()).getPaint().getColor());
        assertFalse(visible(row, R.id.buttonBookingCancel));

        // Moving the start back five days brings the past booking 1_1 into the list.
        pick(shown(main), R.id.fragmentDateFrom, day(-5));
        row(list, id("1_1")).performClick();
        waitFor(() -> shown(main) instanceof FragmentBookingDetail);
        waitFor(() -> !visible(shown(main).getView(), R.id.linearLayoutBookingsLinkedDownloading)); // ended before the next test
        main.findViewById(R.id.imageButtonCancelBookingTpgal).performClick();
        // Confirming the cancel of 1_1 yields a dialog after the confirmation, carrying the text
        // for cancelling after the limit hour of the day before.
        AlertDialog late = dialog(press(dialog(confirm), DialogInterface.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.tpgal_bookings_cancel_error_after_limit_hour_the_day_before_the_trip), message(late));
    }
}

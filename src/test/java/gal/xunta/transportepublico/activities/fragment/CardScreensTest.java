/*
 * Tests the card screens hosted by MainActivity against the server that ServerTest starts. It
 * covers the summary with totals, charts and per-card rows, a card's detail with edit and delete,
 * adding a card, the pending movements, notices opened from a push, the suggestion form,
 * recreation, and a summary failure that comes late. Most tests log in with the data set's user,
 * open a screen from the drawer, and wait through loaded until the fragment in R.id.container is
 * visible with its list adapter set. Rows are read by asking the adapter for a fresh view, so
 * checks do not depend on what the ListView has laid out. Service results are caught through
 * result, and sentSuggestion records the request body by wrapping the repository's Retrofit
 * interface.
 */
package gal.xunta.transportepublico.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.database.NotificationDao;
import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.model.Movement;
import gal.xunta.transportepublico.model.MovementsHelper;
import gal.xunta.transportepublico.model.Notification;
import gal.xunta.transportepublico.service.CardService;
import gal.xunta.transportepublico.service.IResponse;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteCard;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRetrofit;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelActivityRegister;
import gal.xunta.transportepublico.utils.PreferencesUtils;
import gal.xunta.transportepublico.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class CardScreensTest extends ServerTest {

    private static final String NEW_CARD = "6330001000007894";
    /**
     * Registered and then deleted within cardDetailOpensEditAndDeletes.
     */
    private static final String CARD_TO_DELETE = "6330001000091237";

    /**
     * Same lookup as MainActivityTest.shown; null until a fragment is in the container.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Writes into the shown fragment's view, not the activity's, so the id must belong to the
     * current screen.
     */
    private static void type(MainActivity main, int id, String text) {
        ((TextView) shown(main).getView().findViewById(id)).setText(text);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match. It returns null when no view has the type, which tests use to assert that the help
     * overlay is absent.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // A view that is not a ViewGroup skips the loop, because the instanceof test fails before
        // the child count is read.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The drawer item is triggered right after setup; callers wait for the screen it opens.
     */
    private static MainActivity open(int drawerItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(drawerItem, 0);
        return main;
    }

    /** The card summary opened from the drawer, once loaded. */
    private static MainActivity summary() {
        MainActivity main = open(R.id.menu_lateral_right_recharge);
        loaded(main, SummaryFragment.class, R.id.fragment_summary_lv);
        return main;
    }

    /** The list of the screen shown, once the screen is visible and its list filled. */
    private static ListView loaded(MainActivity main, Class<?> screen, int list) {
        // The adapter check matters because the list is filled only when the server's answer
        // arrives. The visibility check rules out a fragment that is still being replaced.
        waitFor(() -> screen.isInstance(shown(main)) && shown(main).isVisible()
                && ((ListView) shown(main).getView().findViewById(list)).getAdapter() != null);
        return shown(main).getView().findViewById(list);
    }

    private static View row(ListView list, int i) {
        // Passing no convertView makes the adapter build a new row from its current data on each
        // call.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Linear search on the number text of each row. It returns -1 when the number is absent, which
     * the delete test asserts after deleting.
     */
    private static int rowOf(ListView list, String number) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.row_card_tv_number).equals(number)) {
                return i;
            }
        }
        return -1;
    }

    private static void click(ListView list, int i) {
        // Passes the row view, the position and an id equal to the position to the list's click
        // listener.
        list.performItemClick(row(list, i), i, i);
    }

    private static void back(MainActivity main, Class<?> screen) {
        // Back pops one screen; the wait checks that the expected earlier screen is visible again.
        main.onBackPressed();
        waitFor(() -> screen.isInstance(shown(main)) && shown(main).isVisible());
    }

    private static String euros(double value) {
        // Formats amounts in the es-ES currency style used in the literal texts, such as 15,70
        // followed by a non-breaking space and €, so computed totals can be compared with the
        // app's labels.
        return NumberFormat.getCurrencyInstance(new Locale("es", "ES")).format(value);
    }

    /** J34 and the rule of the month sums: totals, monthly bars and pie, cards with their share, help overlay; 087. */
    @Test
    public void summaryShowsTotalsMonthSumsCardsAndHelp() {
        logIn(EMAIL, PASSWORD);
        MainActivity main = summary();
        ListView cards = shown(main).getView().findViewById(R.id.fragment_summary_lv);
        // The help overlay is a ShowcaseView somewhere in the window.
        assertNotNull(find(main.getWindow().getDecorView(), ShowcaseView.class));

        // Each month's bars are the sums of its cashed (1) and expired (2) movements.
        Object[] all = new Object[1];
        // Fetched directly from CardService, so the expected sums come from the same server data
        // the screen shows and not from the screen itself.
        CardService.getInstance().movements(null, 0, 0, 20, result(all));
        waitFor(() -> all[0] != null);
        ZoneId madrid = ZoneId.of("Europe/Madrid");
        View summary = shown(main).getView();
        ColumnChartView bars = find(summary.findViewById(R.id.fragment_summary_vp), ColumnChartView.class);
        List<Column> columns = bars.getColumnChartData().getColumns();
        // Five columns, one per month, with the oldest month at index 0.
        assertEquals(5, columns.size());
        double[] totals = new double[4];
        for (int i = 0; i < 5; i++) {
            // For i = 0 the month is four months before the current one in Madrid's zone, and for
            // i = 4 it is the current month.
            YearMonth month = YearMonth.now(madrid).minusMonths(4 - i);
            double[] sums = new double[4];
            for (Movement m : ((MovementsHelper) all[0]).getDataMovements()) {
                if (YearMonth.from(Instant.ofEpochMilli(m.getDate()).atZone(madrid)).equals(month)) {
                    // sums and totals are indexed by movement type, so a type outside 0 to 3 would
                    // throw; only types 1 and 2 are compared.
                    sums[m.getTypeMovement()] += m.getValue();
                    totals[m.getTypeMovement()] += m.getValue();
                }
            }
            // Within a column the expired value is at index 0 and the cashed value at index 1.
            assertEquals(sums[2], columns.get(i).getValues().get(0).getValue(), 0.001);
            assertEquals(sums[1], columns.get(i).getValues().get(1).getValue(), 0.001);
            // Each axis label must be the name of its column's month. getMonthName takes a 0-based
            // month, hence the minus 1.
            assertEquals(Utils.getMonthName(month.getMonthValue() - 1, 0), new String(bars.getColumnChartData().getAxisXBottom().getValues().get(i).getLabelAsChars()));
        }
        // The pending total is a fixed text from the data set, while cashed and expired are
        // compared with totals computed from the movements.
        assertEquals("15,70\u00a0€", text(summary, R.id.fragment_summary_tv_total_pending));
        assertEquals(main.getString(R.string.x_cashed, euros(totals[1])), text(summary, R.id.fragment_summary_tv_total_cashed));
        assertEquals(main.getString(R.string.x_expired, euros(totals[2])), text(summary, R.id.fragment_summary_tv_total_expired));
        PieChartView pie = find(summary.findViewById(R.id.fragment_summary_vp), PieChartView.class);
        // The pie holds cashed at index 0 and expired at index 1, each summed only over the five
        // months the bars cover.
        assertEquals(totals[1], pie.getPieChartData().getValues().get(0).getValue(), 0.001);
        assertEquals(totals[2], pie.getPieChartData().getValues().get(1).getValue(), 0.001);

        // Each row shows the alias, the pending amount and its share of the whole pending total:
        // 12,50 of 15,70 is 79.6%, shown as 80%, and 3,20 of 15,70 is 20.4%, shown as 20%.
        assertEquals("Tarxeta principal 12,50\u00a0€ 80%", text(row(cards, 0), R.id.row_card_tv_alias) + " "
                + text(row(cards, 0), R.id.row_card_tv_pending) + " " + text(row(cards, 0), R.id.row_card_tv_pending_percent));
        assertEquals("Bono escolar 3,20\u00a0€ 20%", text(row(cards, 1), R.id.row_card_tv_alias) + " "
                + text(row(cards, 1), R.id.row_card_tv_pending) + " " + text(row(cards, 1), R.id.row_card_tv_pending_percent));

        summary.findViewById(R.id.fragment_summary_bt_add).performClick();
        waitFor(() -> shown(main) instanceof NewCardFragment);

        // A user without cards (087), on a later visit: no help overlay, the "no cards" text.
        ViewModelActivityRegister register = new ViewModelActivityRegister(RuntimeEnvironment.getApplication());
        // One nanoTime value for both email and document, so a repeated run registers a new user.
        long unique = System.nanoTime();
        // The summary opened next must then belong to this new user, as its no-cards text shows.
        register.register("sen.tarxetas." + unique + "@example.com", "Sen", "Tarxetas", PASSWORD, "N" + unique, 1, "600000000");
        waitFor(() -> register.resultRegisterSuccess.getValue() != null);
        MainActivity again = open(R.id.menu_lateral_right_recharge);
        // Waits on the error text becoming non-empty, because in this case there is no filled list
        // to wait on.
        waitFor(() -> shown(again) instanceof SummaryFragment && !text(shown(again).getView(), R.id.fragment_summary_tv_error).isEmpty());
        assertEquals(main.getString(R.string.error_no_cards_user), text(shown(again).getView(), R.id.fragment_summary_tv_error));
        assertEquals(View.GONE, shown(again).getView().findViewById(R.id.fragment_summary_btn_retry).getVisibility());
        assertNull(find(again.getWindow().getDecorView(), ShowcaseView.class));
    }

    /** J35: a card's totals, charts and movements; edit opens J36; delete after confirmation. */
    @Test
    public void cardDetailOpensEditAndDeletes() {
        logIn(EMAIL, PASSWORD);
        Object[] registered = new Object[1];
        // Registered before the summary opens, so the list already includes it.
        CardService.getInstance().register(CARD_TO_DELETE, "Para borrar", null, result(registered));
        waitFor(() -> registered[0] != null);
        MainActivity main = summary();
        ListView cards = shown(main).getView().findViewById(R.id.fragment_summary_lv);
        // Kept to tell the summary shown after the delete from this one: the wait below needs a
        // new SummaryFragment instance.
        Fragment before = shown(main);
        click(cards, 0);
        ListView movements = loaded(main, CardFragment.class, R.id.fragment_card_lv);
        assertEquals("12,50\u00a0€", text(shown(main).getView(), R.id.fragment_card_tv_total_pending));
        // The first card's detail lists 9 movements from the data set.
        assertEquals(9, movements.getAdapter().getCount());
        back(main, SummaryFragment.class);

        // Found by its number, since its row position is not fixed here.
        click(cards, rowOf(cards, CARD_TO_DELETE));
        loaded(main, CardFragment.class, R.id.fragment_card_lv);
        View card = shown(main).getView();
        assertEquals("0,00\u00a0€", text(card, R.id.fragment_card_tv_total_pending));
        assertEquals(main.getString(R.string.error_no_movements), text(card, R.id.tv_error_movements));
        // The charts are waited for because the ViewPager fills its pages after the data arrives;
        // both charts must be shown even with no movements.
        waitFor(() -> find(card.findViewById(R.id.fragment_card_vp), ColumnChartView.class) != null);
        assertNotNull(find(card.findViewById(R.id.fragment_card_vp), PieChartView.class));

        main.findViewById(R.id.toolbar_menu_button_edit).performClick();
        waitFor(() -> shown(main) instanceof NewCardFragment);
        assertEquals("Para borrar", text(shown(main).getView(), R.id.fragment_new_card_et_alias));
        // The edit form shows the number in groups of four in a separate inactive field.
        assertEquals("6330 0010 0009 1237", text(shown(main).getView(), R.id.fragment_new_card_et_number_inactive));
        back(main, CardFragment.class);

        // Delete asks for confirmation in a MaterialDialog, and its positive button confirms.
        main.findViewById(R.id.toolbar_menu_button_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> shown(main) instanceof SummaryFragment && shown(main) != before
                && ((ListView) shown(main).getView().findViewById(R.id.fragment_summary_lv)).getAdapter() != null);
        ListView after = shown(main).getView().findViewById(R.id.fragment_summary_lv);
        assertEquals(-1, rowOf(after, CARD_TO_DELETE));
        // The data set's other card is still listed, so only the chosen card was removed.
        assertTrue(rowOf(after, "6330001000001236") >= 0);
    }

    /** J36 and the Luhn rule: a number failing it and an empty alias are refused; a valid card is registered; edit changes the alias. */
    @Test
    public void newCardRefusesLuhnFailureRegistersAndEditsAlias() {
        logIn(EMAIL, PASSWORD);
        MainActivity main = summary();
        shown(main).getView().findViewById(R.id.fragment_summary_bt_add).performClick();
        waitFor(() -> shown(main) instanceof NewCardFragment);
        // Differs from NEW_CARD only in the last digit, so the Luhn check digit alone makes it
        // fail. The alias is still empty, so both errors must show.
        type(main, R.id.fragment_new_card_et_number, "6330 0010 0000 7895");
        main.findViewById(R.id.toolbar_menu_button_save).performClick();
        View form = shown(main).getView();
        assertEquals(main.getString(R.string.error_alias_card), ((TextInputLayout) form.findViewById(R.id.fragment_new_card_ti_alias)).getError());
        assertEquals(main.getString(R.string.error_number_card_luhn), ((TextInputLayout) form.findViewById(R.id.fragment_new_card_ti_number)).getError());
        // After the refusal the form stays in the container.
        assertTrue(shown(main) instanceof NewCardFragment);

        // Typed with spaces as a user would type it; the summary row shows the number without
        // them, as NEW_CARD.
        type(main, R.id.fragment_new_card_et_number, "6330 0010 0000 7894");
        type(main, R.id.fragment_new_card_et_alias, "Nova");
        main.findViewById(R.id.toolbar_menu_button_save).performClick();
        ListView cards = loaded(main, SummaryFragment.class, R.id.fragment_summary_lv);
        assertEquals("Nova", text(row(cards, rowOf(cards, NEW_CARD)), R.id.row_card_tv_alias));

        click(cards, rowOf(cards, NEW_CARD));
        loaded(main, CardFragment.class, R.id.fragment_card_lv);
        main.findViewById(R.id.toolbar_menu_button_edit).performClick();
        waitFor(() -> shown(main) instanceof NewCardFragment);
        type(main, R.id.fragment_new_card_et_alias, "Renomeada");
        main.findViewById(R.id.toolbar_menu_button_save).performClick();
        // Waits until PreferencesUtils.realoadCards returns true after the save, before leaving
        // the screen.
        waitFor(PreferencesUtils::realoadCards);
        back(main, CardFragment.class);
        back(main, SummaryFragment.class);
        // Polls the list taken before the edit until its row for NEW_CARD shows the new alias.
        waitFor(() -> rowOf(cards, NEW_CARD) >= 0 && text(row(cards, rowOf(cards, NEW_CARD)), R.id.row_card_tv_alias).equals("Renomeada"));
    }

    /** J37 from the summary, and the rule of the movements: newest first, a header on each month's first row. */
    @Test
    public void pendingListsMovementsNewestFirstUnderMonthHeaders() {
        logIn(EMAIL, PASSWORD);
        MainActivity main = summary();
        // The pending button on the summary opens MovementsFragment.
        shown(main).getView().findViewById(R.id.fragment_summary_btn_pending).performClick();
        ListView movements = loaded(main, MovementsFragment.class, R.id.fragment_movements_lv);
        // 12 movements over all cards, against the 9 of the first card alone.
        assertEquals(12, movements.getAdapter().getCount());
        Calendar previous = null;
        for (int i = 0; i < movements.getAdapter().getCount(); i++) {
            // Calendar.getInstance uses the default zone ServerTest set, so month boundaries here
            // fall where the app's do.
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(((Movement) movements.getAdapter().getItem(i)).getDate());
            // A header belongs on the first row and on every row whose month or year differs from
            // the row before; the year check keeps the same month of two different years apart.
            boolean newMonth = previous == null || previous.get(Calendar.MONTH) != date.get(Calendar.MONTH)
                    || previous.get(Calendar.YEAR) != date.get(Calendar.YEAR);
            // Equal dates are allowed; a row dated after the one before it breaks the newest-first
            // order.
            assertTrue(previous == null || !date.after(previous));
            View header = row(movements, i).findViewById(R.id.row_movement_tv_month);
            assertEquals(newMonth ? View.VISIBLE : View.GONE, header.getVisibility());
            // Hidden headers still carry their text, so the label is checked on every row:
            // getMonthName with second argument 1, upper-cased, then the year.
            assertEquals(Utils.getMonthName(date.get(Calendar.MONTH), 1).toUpperCase() + " " + date.get(Calendar.YEAR), ((TextView) header).getText().toString());
            previous = date;
        }
        View newest = row(movements, 0);
        // The newest movement shows its pending amount, its percent and, in the number field, the
        // card's alias.
        assertEquals("1,25\u00a0€ 8% Tarxeta principal", text(newest, R.id.row_movement_tv_pending) + " "
                + text(newest, R.id.row_card_tv_pending_percent) + " " + text(newest, R.id.row_movement_tv_number));
    }

    /** J37 from a push notice: the summary with the movements on top, the unread notices' dialog first, then all read. */
    @Test
    public void fromNoticeShowsUnreadNoticesThenMarksThemRead() {
        logIn(EMAIL, PASSWORD);
        NotificationDao notices = NotificationDao.getInstance();
        // Earlier notices are marked read first, so only the two inserted here are unread.
        notices.markAllRead();
        // Two notices built from push-style maps; the dialog must list both in insertion order.
        notices.insert(new Notification(Map.of("text", "Tes 1,25 € pendentes", "date", "1700000000")));
        notices.insert(new Notification(Map.of("text", "Tes 0,60 € pendentes", "date", "1700000100")));
        // PARAM_FROM_NOTIFICATION makes MainActivity open with the movements on top of the
        // summary.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PARAM_FROM_NOTIFICATION, true)).setup().get();
        loaded(main, MovementsFragment.class, R.id.fragment_movements_lv);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Tes 1,25 € pendentes", text(row(dialog.getListView(), 0), R.id.row_notification_tv_text));
        assertEquals("Tes 0,60 € pendentes", text(row(dialog.getListView(), 1), R.id.row_notification_tv_text));
        // After the dialog is shown no notice is left unread.
        assertTrue(notices.getUnreads().isEmpty());
        // Back from the movements lands on the summary beneath them.
        back(main, SummaryFragment.class);
    }

    /** J39: the message is required; card number from the stored cards, company, stop, message and photo each travel in their own field. */
    @Test
    public void suggestionRefusesEmptyMessageAndSendsEachField() throws Exception {
        logIn(EMAIL, PASSWORD);
        Object[] stored = new Object[1];
        // Loading the summary first stores the user's cards, which the number field then offers as
        // suggestions.
        CardService.getInstance().summary(result(stored));
        waitFor(() -> stored[0] != null);
        MainActivity main = open(R.id.menu_lateral_right_suggestions);
        waitFor(() -> shown(main) instanceof SuggestionFragment);
        View form = shown(main).getView();
        // Sending the empty form must set the required error on the message field.
        form.findViewById(R.id.fragment_suggestion_btn_send).performClick();
        assertEquals(main.getString(R.string.error_field_required), ((TextView) form.findViewById(R.id.fragment_suggestion_et_message)).getError());

        AutoCompleteTextView number = form.findViewById(R.id.fragment_suggestion_et_number);
        assertEquals("6330001000001236", number.getAdapter().getItem(0));
        number.setText("6330001000001236");
        type(main, R.id.fragment_suggestion_et_company, "Autobuses do Sar");
        type(main, R.id.fragment_suggestion_et_busstop, "Calo");
        type(main, R.id.fragment_suggestion_et_message, "Marquesiña rota");
        form.findViewById(R.id.fragment_suggestion_fl_add).performClick();
        // The photo button starts a picker for a result, which the test answers with a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 × 30 PNG in the cache, enough for the screen to decode and show it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(((ImageView) form.findViewById(R.id.fragment_suggestion_iv_suggestion)).getDrawable());

        // The send runs inside sentSuggestion so that its body is captured; the toast tells that
        // the answer has arrived.
        JsonObject sent = sentSuggestion(() -> {
            form.findViewById(R.id.fragment_suggestion_btn_send).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals(main.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        assertEquals("6330001000001236 Autobuses do Sar Calo Marquesiña rota", sent.get("number").getAsString() + " "
                + sent.get("company").getAsString() + " " + sent.get("bus_stop").getAsString() + " " + sent.get("message").getAsString());
        // The image travels as Base64 text, and /9j/ is how the Base64 of a JPEG begins, so the
        // picked PNG is sent re-encoded as JPEG.
        assertTrue(sent.get("image").getAsString().startsWith("/9j/"));
        // After a successful send the suggestion form is left.
        waitFor(() -> !(shown(main) instanceof SuggestionFragment));
    }

    /**
     * Stores either the success value or the ErrorResponse in into[0], so a caller waiting for a
     * non-null value sees both outcomes.
     */
    private static IResponse result(Object[] into) {
        return new IResponse() {
            @Override
            public void onSuccess(Object object) {
                into[0] = object;
            }

            @Override
            public void onFailed(ErrorResponse error) {
                into[0] = error;
            }
        };
    }

    /** The body of the suggestion that the app's card repository sends while the action runs. */
    private static JsonObject sentSuggestion(Runnable action) throws Exception {
        // Reflection reaches the repository's singleton and its Retrofit interface field; if
        // either field is renamed, getDeclaredField throws NoSuchFieldException when the test
        // runs.
        Field instance = RepositoryRemoteCard.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object repository = instance.get(null);
        Field implementation = RepositoryRemoteRetrofit.class.getDeclaredField("implementation");
        implementation.setAccessible(true);
        Object real = implementation.get(repository);
        Object[] body = new Object[1];
        // A dynamic proxy for RepositoryRemoteCard.Interface records the body of sendSuggestion
        // and forwards every call to the real implementation, so the request still reaches the
        // server.
        implementation.set(repository, Proxy.newProxyInstance(CardScreensTest.class.getClassLoader(),
                new Class<?>[]{RepositoryRemoteCard.Interface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendSuggestion")) {
                        // Takes the second argument as the body, so the test depends on that
                        // argument order.
                        body[0] = args[1];
                    }
                    return method.invoke(real, args);
                }));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action does not leave the proxy in place for later
            // tests in the same process.
            implementation.set(repository, real);
        }
        // Gson turns the captured body into JSON, so each field can be read by its serialised
        // name.
        return new Gson().toJsonTree(body[0]).getAsJsonObject();
    }

    /** Summary and suggestion recreated while open (e.g. the system's settings changed) load and work again; a cancelled pick adds no photo. */
    @Test
    public void summaryAndSuggestionWorkAfterRecreation() {
        logIn(EMAIL, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) controller.get().findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(R.id.menu_lateral_right_recharge, 0);
        loaded(controller.get(), SummaryFragment.class, R.id.fragment_summary_lv);
        // recreate rebuilds MainActivity with its fragments from saved state; after one back press
        // the summary must load its cards again.
        MainActivity main = controller.recreate().get();
        main.onBackPressed();
        assertEquals("Tarxeta principal", text(row(loaded(main, SummaryFragment.class, R.id.fragment_summary_lv), 0), R.id.row_card_tv_alias));

        ((NavigationView) main.findViewById(R.id.lateral_right_menu)).getMenu().performIdentifierAction(R.id.menu_lateral_right_suggestions, 0);
        waitFor(() -> shown(main) instanceof SuggestionFragment);
        // The same controller is recreated again, this time with the suggestion form open.
        MainActivity again = controller.recreate().get();
        again.onBackPressed();
        waitFor(() -> shown(again) instanceof SuggestionFragment && shown(again).isVisible());
        shown(again).getView().findViewById(R.id.fragment_suggestion_fl_add).performClick();
        // A cancelled pick with an empty intent must leave the image view without a drawable.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertNull(((ImageView) shown(again).getView().findViewById(R.id.fragment_suggestion_iv_suggestion)).getDrawable());
    }

    /** J37 rule: a summary failure that comes after the movements screen was left is dropped. */
    @Test
    public void movementsLeftBeforeTheirSummaryFails() {
        // No login here, so the summary request made for the movements screen is refused.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onChangeFragment(new MovementsFragment(), true);
        // executePendingTransactions commits the change at once, so back leaves the movements
        // screen before the server answers.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // The toast with the authorization error is the only sign the test expects from the
        // refusal.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_authorization), ShadowToast.getTextOfLatestToast());
    }
}

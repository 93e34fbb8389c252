/*
 * Drives the satisfaction survey of booking 6_1 through the UI. It logs in, sets the date-from
 * field to day(-5), opens the survey from the row's button and gives all five questions the same
 * score. It then sends, accepts the sent dialog and checks the reloaded row. Its helpers are
 * static members of ServerTest and BookingsTest.
 */
package gal.xunta.transportepublico.tpgal.view.survey;

import static gal.xunta.transportepublico.tpgal.view.bookings.BookingsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.ServerTest;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingsList;

import org.junit.Test;

public class FragmentSatisfactionSurveyTest extends ServerTest {

    /** J33: a past booking's survey; send shows once the five questions are answered; then it is rated. */
    @Test
    public void survey() {
        MainActivity main = main();
        logIn("sabela.pena@example.com", PASSWORD);
        RecyclerView list = openList(main);
        pick(shown(main), R.id.fragmentDateFrom, day(-5));
        row(list, id("6_1")).findViewById(R.id.buttonBookingSurvey).performClick();
        waitFor(() -> shown(main) instanceof FragmentSatisfactionSurvey);
        RecyclerView questions = view(main, R.id.recyclerViewSatisfactionSurvey);
        View send = view(main, R.id.fabSendSatisfactionSurvey);
        // The hidden-button checks below only mean something once all five questions are bound, so
        // the count is awaited first.
        waitFor(() -> questions.getAdapter().getItemCount() == 5);
        for (int i = 0; i < 5; i++) {
            // This is checked before each answer, so the button must stay hidden after four
            // answers too.
            assertFalse(send.getVisibility() == View.VISIBLE);
            at(questions, i).findViewById(R.id.imageViewScore4).performClick();
            waitFor(() -> true);
        }
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        AlertDialog sent = dialog(null);
        assertEquals(main.getString(R.string.tpgal_satisfaction_survey_sent), message(sent));
        press(sent, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(main) instanceof FragmentBookingsList);
        // The predicate needs both id 6_1 and getServiceEvaluated() true, so only the evaluated
        // row counts, and its survey button must then be hidden.
        assertFalse(visible(row(list, b -> b.getBookingId().equals("6_1") && b.getServiceEvaluated()), R.id.buttonBookingSurvey));
    }
}

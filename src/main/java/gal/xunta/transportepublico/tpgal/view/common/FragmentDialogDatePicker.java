/*
 * Wraps the platform DatePickerDialog in a DialogFragment whose start date and optional bounds
 * come from the arguments set by newInstance. The chosen day becomes a Date and is passed, with
 * this fragment's tag, to the parent fragment when it implements Listener. A dialog hosted
 * directly by an activity reports to nobody.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FragmentDialogDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface Listener {
        void onDateSet(String tag, Date date);
    }

    public static FragmentDialogDatePicker newInstance(Date date, Date minDate, Date maxDate) {
        FragmentDialogDatePicker fragmentDialogDatePicker = new FragmentDialogDatePicker();
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", date);
        bundle.putSerializable("minDate", minDate);
        bundle.putSerializable("maxDate", maxDate);
        fragmentDialogDatePicker.setArguments(bundle);
        return fragmentDialogDatePicker;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Starts from the current moment when no date was given.
        Calendar calendar = Calendar.getInstance();
        if (this.getArguments() != null) {
            Date date = (Date) this.getArguments().getSerializable("date");
            if (date != null) {
                calendar.setTime(date);
            }
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, as DatePickerDialog expects, so the value passes through
        // unchanged: January is 0 in both.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        if (this.getArguments() != null) {
            Date minDate = (Date) this.getArguments().getSerializable("minDate");
            if (minDate != null) {
                // The picker takes its bounds as epoch milliseconds.
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
            }
            Date maxDate = (Date) this.getArguments().getSerializable("maxDate");
            if (maxDate != null) {
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
            }
        }

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // GregorianCalendar also takes a zero-based month and sets the time fields to midnight in
        // the default time zone, so the Date carries no time of day.
        if (getParentFragment() instanceof FragmentDialogDatePicker.Listener) {
            ((FragmentDialogDatePicker.Listener) getParentFragment()).onDateSet(getTag(), new GregorianCalendar(year, month, day).getTime());
        }
    }
}

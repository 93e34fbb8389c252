/*
 * Shows a date as day/month/year text and lets the user change it through a date picker. The date
 * and its lower and upper bounds are kept in the fragment's arguments under date, minDate and
 * maxDate. This lets the setters run before the view exists, and the values survive recreation.
 * Tapping the view opens FragmentDialogDatePicker as a child, which reports back through
 * onDateSet. The new date is then stored, shown, and forwarded with this fragment's tag to a
 * parent fragment that implements Listener.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelGeneric;

import java.util.Date;

public class FragmentDate extends FragmentSuper<ViewModelGeneric> implements FragmentDialogDatePicker.Listener {

    private TextView textViewDate;

    public FragmentDate() {
        super(ViewModelGeneric.class, R.layout.tpgal_fragment_date);
    }

    /**
     * Reuses any existing arguments so bounds set earlier are kept; the text changes only once
     * onViewCreated has found the view.
     */
    public FragmentDate setDate(Date date) {
        Bundle bundle = this.getArguments();
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putSerializable("date", date);
        this.setArguments(bundle);

        if (textViewDate != null) {
            textViewDate.setText(ExtensionDate.toDaySlashMonthSlashYear(date));
        }
        return this;
    }

    public FragmentDate setMinDate(Date date) {
        Bundle bundle = this.getArguments();
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putSerializable("minDate", date);
        this.setArguments(bundle);

        return this;
    }

    public FragmentDate setMaxDate(Date date) {
        Bundle bundle = this.getArguments();
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putSerializable("maxDate", date);
        this.setArguments(bundle);

        return this;
    }

    /**
     * Returns null when there are no arguments or the key was never set.
     */
    private Date getArgument(String tag) {
        if (getArguments() != null) {
            return (Date) getArguments().getSerializable(tag);
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.textViewDate = view.findViewById(R.id.textViewDate);

        this.textViewDate.setText(ExtensionDate.toDaySlashMonthSlashYear(this.getArgument("date")));

        // Tapping the view opens the date picker
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null bounds leave the picker unbounded, and a null date opens it on the current
                // day.
                FragmentDialogDatePicker.newInstance(getArgument("date"), getArgument("minDate"), getArgument("maxDate"))
                        .show(getChildFragmentManager(), null);
            }

        });

    }

    @Override
    public void onDateSet(String tag, Date date) {
        // setDate returns this fragment, so the tag passed on is this one's, which lets a parent
        // with several date fields tell them apart.
        FragmentDate fragmentDate = this.setDate(date);
        if (fragmentDate.getParentFragment() instanceof FragmentDate.Listener) {
            ((FragmentDate.Listener) fragmentDate.getParentFragment()).onDateSet(fragmentDate.getTag(), date);
        }
    }

    public interface Listener {
        void onDateSet(String tag, Date date);
    }
}

/*
 * Shows a full-screen dialog for ordering and filtering service search results, seeded from an
 * EntityServiceFilter passed through the arguments. onViewCreated reads that filter and sets each
 * control from it: three ordering radio buttons, a stop-name field and a time range bar whose pins
 * are half-hour steps. The clear button restores default values. The search button builds a new
 * filter from the controls, passes it to the parent fragment when that fragment implements
 * Listener, then dismisses. The two convert methods translate between hour:minute strings and pin
 * indices.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.appyvet.materialrangebar.IRangeBarFormatter;
import com.appyvet.materialrangebar.RangeBar;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceFilter;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDialogSuper;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelGeneric;

public class FragmentDialogServicesResultsFilter extends FragmentDialogSuper<ViewModelGeneric> {

    /**
     * Only a parent fragment receives the result, because the search handler checks
     * getParentFragment() and not the activity.
     */
    public interface Listener {
        void onFilterSelected(EntityServiceFilter filter);
    }

    /**
     * Stores the filter under the "filter" key. onViewCreated reads that key back from
     * getArguments(), so the dialog needs to be created through this method.
     */
    public static FragmentDialogServicesResultsFilter newInstance(EntityServiceFilter filter) {
        FragmentDialogServicesResultsFilter result = new FragmentDialogServicesResultsFilter();
        Bundle args = new Bundle();
        args.putSerializable("filter", filter);
        result.setArguments(args);
        return result;
    }

    /**
     * These are kept as fields so the clear and search click handlers can reset or read the
     * controls after onViewCreated has finished.
     */
    private RadioButton radioButtonOrderByDepartureTime;
    private RadioButton radioButtonOrderByOriginStop;
    private RadioButton radioButtonOrderByDestinationStop;
    private EditText editTextFilterByStopName;
    private RangeBar rangeBarFilterByTime;

    public FragmentDialogServicesResultsFilter() {
        super(ViewModelGeneric.class, R.layout.tpgal_fragment_services_results_filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EntityServiceFilter filter = (EntityServiceFilter) getArguments().getSerializable("filter");
        initToolbar(view);
        initLinearLayoutOrderBy(view, filter);
        initRadioButtonOrderByDepartureTime(view, filter);
        initRadioButtonOrderByOriginStop(view, filter);
        initRadioButtonOrderByDestinationStop(view, filter);
        initLinearLayoutFilterByStopName(view, filter);
        initEditTextFilterByStopName(view, filter);
        initRangeBarFilterByTime(view, filter);
        initButtonClear(view);
        initButtonSearch(view, filter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Android requires requestFeature before content is set on the window, which is why the
        // title is removed here while the dialog is created.
        Dialog result = super.onCreateDialog(savedInstanceState);
        if(result.getWindow() != null) {
            result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // MATCH_PARENT in both directions plus a transparent window background lets the
            // dialog's own layout fill the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void initToolbar(View view) {
        ImageButton buttonBack = view.findViewById(R.id.toolbar_back_button);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.toolbar_menu_button).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        TextView textViewTitle = view.findViewById(R.id.toolbar_title);
        textViewTitle.setText(R.string.tpgal_services_results_filter_title);
    }

    /**
     * The ordering section is shown only for direct trips and is removed from layout for every
     * other transfer type.
     */
    private void initLinearLayoutOrderBy(View view, EntityServiceFilter filter) {
        view
            .findViewById(R.id.linearLayoutOrderBy)
            .setVisibility(
                filter.getTransferType() == EntityTransferType.directTrip
                ? View.VISIBLE
                : View.GONE
            );
    }

    private void initRadioButtonOrderByDepartureTime(View view, EntityServiceFilter filter) {
        radioButtonOrderByDepartureTime = view.findViewById(R.id.radioButtonOrderByDepartureTime);
        // The two terms together reduce to "neither origin nor destination ordering is set", so
        // departure time is the default. For example, all three flags false still checks this
        // button.
        radioButtonOrderByDepartureTime.setChecked(
            filter.isOrderByDepartureTime() && !filter.isOrderByOriginStop() && !filter.isOrderByDestinationStop()
            || !filter.isOrderByDepartureTime() && !filter.isOrderByOriginStop() && !filter.isOrderByDestinationStop()
        );
    }

    private void initRadioButtonOrderByOriginStop(View view, EntityServiceFilter filter) {
        radioButtonOrderByOriginStop = view.findViewById(R.id.radioButtonOrderByOriginStop);
        radioButtonOrderByOriginStop.setChecked(filter.isOrderByOriginStop());
    }

    private void initRadioButtonOrderByDestinationStop(View view, EntityServiceFilter filter) {
        radioButtonOrderByDestinationStop = view.findViewById(R.id.radioButtonOrderByDestinationStop);
        radioButtonOrderByDestinationStop.setChecked(filter.isOrderByDestinationStop());
    }

    /**
     * The stop-name filter is likewise shown only for direct trips.
     */
    private void initLinearLayoutFilterByStopName(View view, EntityServiceFilter filter) {
        view
            .findViewById(R.id.linearLayoutFilterByStopName)
            .setVisibility(
                filter.getTransferType() == EntityTransferType.directTrip
                ? View.VISIBLE
                : View.GONE
            );
    }

    private void initEditTextFilterByStopName(View view, EntityServiceFilter filter) {
        editTextFilterByStopName = view.findViewById(R.id.editTextFilterByStopName);
        editTextFilterByStopName.setText(filter.getFilterByStopName());
    }

    /**
     * Pin labels use no leading zero, so pin 15 is shown as "7:30".
     */
    private void initRangeBarFilterByTime(View view, EntityServiceFilter filter) {
        rangeBarFilterByTime = view.findViewById(R.id.rangeBarFilterByTime);
        rangeBarFilterByTime.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                return convertPinValueToHourColonMinutes(value, false);
            }
        });
        // The filter getters are given "00:00" and "24:00", which convert to pins 0 and 48, the
        // whole day.
        rangeBarFilterByTime.setRangePinsByValue(
            convertHourColonMinutesToPinValue(filter.getFilterByFromTime("00:00")),
            convertHourColonMinutesToPinValue(filter.getFilterByToTime("24:00"))
        );
    }

    private void initButtonClear(View view) {
        Button buttonClear = view.findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These values match the defaults a fresh filter produces: departure-time order,
                // an empty stop name and pins 0 to 48.
                radioButtonOrderByDepartureTime.setChecked(true);
                radioButtonOrderByOriginStop.setChecked(false);
                radioButtonOrderByDestinationStop.setChecked(false);
                editTextFilterByStopName.setText(null);
                rangeBarFilterByTime.setRangePinsByValue(
                    convertHourColonMinutesToPinValue("00:00"),
                    convertHourColonMinutesToPinValue("24:00")
                );
                rangeBarFilterByTime.setRight(rangeBarFilterByTime.getRight() + 1);
            }
        });
    }

    private void initButtonSearch(View view, EntityServiceFilter filter) {
        Button buttonSearch = view.findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transfer type is copied from the original filter because this dialog does
                // not edit it. Times are sent with two-digit hours, so pin 15 becomes "07:30".
                if(getParentFragment() instanceof Listener) {
                    ((Listener) getParentFragment())
                        .onFilterSelected(
                            new EntityServiceFilter(
                                filter.getTransferType(),
                                radioButtonOrderByDepartureTime.isChecked(),
                                radioButtonOrderByOriginStop.isChecked(),
                                radioButtonOrderByDestinationStop.isChecked(),
                                editTextFilterByStopName.getText().toString(),
                                convertPinValueToHourColonMinutes(rangeBarFilterByTime.getLeftPinValue(), true),
                                convertPinValueToHourColonMinutes(rangeBarFilterByTime.getRightPinValue(), true)
                            )
                        );
                }
                // The dialog closes whether or not the parent fragment received the filter.
                dismiss();
            }
        });
    }

    /**
     * A pin value counts half hours from midnight. The hour is value / 2, and an odd value adds
     * ":30". For example, "15" gives 7 and then "7:30", or "07:30" when toTwoDigits is true; "48"
     * gives "24:00".
     */
    private String convertPinValueToHourColonMinutes(String pinValue, boolean toTwoDigits) {
        int value = Integer.parseInt(pinValue);
        int valueHours = value / 2;
        return (toTwoDigits && valueHours < 10 ? "0" + valueHours : valueHours)
            + ":"
            + ((value & 1) == 0 ? "00" : "30");
    }

    /**
     * This is the inverse of the method above. For example, "07:30" gives 7 * 2 + 1 = 15, and
     * "24:00" gives 48. Any minute part other than "30" counts as zero, and a string without a
     * colon makes parts[1] throw.
     */
    private float convertHourColonMinutesToPinValue(String s) {
        String[] parts = s.split(":");
        return Integer.parseInt(parts[0]) * 2 + (parts[1].equals("30") ? 1 : 0);
    }

}

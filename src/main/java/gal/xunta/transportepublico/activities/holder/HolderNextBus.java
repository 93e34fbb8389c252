/*
 * Shows one upcoming departure as a row with its direction name and departure hour. It also keeps
 * journey criteria built from that departure: direction, line, and the departure date down to the
 * minute. A tap opens the route details screen with those criteria as JSON through the hosting
 * activity.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.fragment.RouteDetailsFragment;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.JourneySummary;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HolderNextBus extends HolderRecyclerView<JourneySummary> {
    private final static String TAG = "HolderNextBus";

    /**
     * Read once, after the superclass constructor. A null activity makes taps only log an error.
     */
    private IComunicateFragments mCallbacks = (IComunicateFragments)getActivity();

    private TextView departure;
    private TextView nameLine;
    private LinearLayout parent;

    private JourneySummary data;

    private Context context;

    public HolderNextBus(@NonNull View itemView, Activity activity) {
        super(itemView,activity);
        this.context = itemView.getContext();
    }

    /**
     * Made anew on each bind. Each setter runs only for a non-null value, so a missing field stays
     * null rather than keeping the value from this row's previous binding.
     */
    JourneyCriteria criteria = new JourneyCriteria();

    @Override
    public void initComponent() {
        departure = (TextView)itemView.findViewById(R.id.holder_line_details_list_departure_text_view);
        nameLine = (TextView)itemView.findViewById(R.id.holder_line_details_list_line_name_text_view);
        parent = (LinearLayout)itemView.findViewById(R.id.next_bus_list_cell);
    }

    @Override
    public void setText(JourneySummary data) {
        this.data = data;
        // A null summary changes nothing, so the row keeps its earlier text, criteria and
        // listener.
        if (data != null){
            criteria = new JourneyCriteria();
            // A null direction name leaves the previous text in place on a recycled row.
            if (data.getNameDirection() != null)
                nameLine.setText(data.getNameDirection());
            if (data.getDirectionId() != null)
                criteria.setDirectionId(data.getDirectionId());
            if (data.getLineId() != null)
                criteria.setLineId(data.getLineId());

            DateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            SimpleDateFormat hourFormater = new SimpleDateFormat("HH:mm");
            try {
                // The departure time must be non-null, because a null throws NullPointerException,
                // which the catch below does not handle. Only the text before the first '+' is
                // parsed, and anything after the minutes is ignored, so 'T08:15:00+01:00' shows as
                // 08:15.
                String timeWithoutOffset = data.getDepartureTime().split("\\+")[0];
                Date date = parser.parse(timeWithoutOffset);
                departure.setText(hourFormater.format(date));
                // Reformatting keeps the date, hour and minute but drops seconds and offset, all
                // in the default time zone.
                DateFormat criteriaFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                criteria.setDate(criteriaFormat.format(date));
            } catch (ParseException e) {
                // An unparsable time keeps the previous departure text and leaves no criteria date.
                e.printStackTrace();
            }

            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        // Reads the criteria field at tap time, which holds the criteria from the
                        // latest non-null bind.
                        mCallbacks.onChangeFragment(RouteDetailsFragment.newInstance(criteria.dataToJson()), true);
                    } else {
                        Log.e(TAG," onClick: mCallbacks is null.");
                    }

                }
            });

        }

    }

    @Override
    public JourneySummary getData() {
        return data;
    }
}

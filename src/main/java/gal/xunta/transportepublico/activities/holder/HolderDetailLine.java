/*
 * Renders one stop of a line's route as a row of a route diagram. The stop's type picks which
 * marker cell is shown and the colour of the marker and the name, and the name gains the departure
 * time as HH:mm. A tap opens the stop details screen through the hosting activity. When the stop
 * has a paired stop id, the pair is first fetched by an asynchronous lookup and passed along if
 * found. setText uses the views that initComponent finds, so initComponent must run first.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.fragment.StopDetailsFragment;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchStopIdTask;
import gal.xunta.transportepublico.model.Stop;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HolderDetailLine extends HolderRecyclerView<Stop> {
    private final static String TAG = "HolderDetailLine";

    private HolderDetailLineType type = null;

    private LinearLayout parent;

    private RelativeLayout startCellLayout;
    private RelativeLayout centerCellLayout;
    private RelativeLayout currentCellLayout;
    private RelativeLayout finalCellLayout;
    private ImageView pointstopi;
    private ImageView initpoint;
    private ImageView pointfinal;

    private TextView nameStop;
    private TextView timeStop;

    /**
     * Read once, when the holder is built, after the superclass constructor. A null activity
     * leaves taps only logging an error, and an activity that does not implement
     * IComunicateFragments throws ClassCastException here.
     */
    private IComunicateFragments mCallbacks = (IComunicateFragments) getActivity();

    private Stop data;
    private Context context;

    /**
     * The item view's context serves the colour lookups and the asynchronous lookup task.
     */
    public HolderDetailLine(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        this.context = itemView.getContext();
    }


    @Override
    public void initComponent() {
        parent = (LinearLayout) itemView.findViewById(R.id.detail_line_holder);
        startCellLayout = (RelativeLayout) itemView.findViewById(R.id.pointinit);
        centerCellLayout = (RelativeLayout) itemView.findViewById(R.id.pointother);
        currentCellLayout = (RelativeLayout) itemView.findViewById(R.id.pointcurrent);
        finalCellLayout = (RelativeLayout) itemView.findViewById(R.id.pointfinal);
        pointstopi = (ImageView)  itemView.findViewById(R.id.pointstopi);
        nameStop = (TextView) itemView.findViewById(R.id.holder_detail_line_text_view_stop_name);
        timeStop = (TextView) itemView.findViewById(R.id.holder_detail_line_text_view_time);
        initpoint = (ImageView) itemView.findViewById(R.id.initpoint);
        pointfinal = (ImageView) itemView.findViewById(R.id.endpoint);
    }


    @Override
    public void setText(Stop data) {
        // A null stop changes nothing, so the row keeps what it showed before, including its old
        // click listener.
        if (data != null){
            this.data = data;
            // Each case sets the visibility of all four cells and the name colour, so a recycled
            // row drops the previous stop's look. The stop's type must be non-null, because a
            // switch on a null enum throws NullPointerException.
            switch (data.getStype()){
                case INITIAL_STOP:
                    startCellLayout.setVisibility(View.VISIBLE);
                    centerCellLayout.setVisibility(View.GONE);
                    currentCellLayout.setVisibility(View.GONE);
                    finalCellLayout.setVisibility(View.GONE);
                    nameStop.setTextColor(getActivity().getResources().getColor(android.R.color.holo_green_light));
                    initpoint.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_green_light), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case COMMON_STOP:
                    startCellLayout.setVisibility(View.GONE);
                    centerCellLayout.setVisibility(View.VISIBLE);
                    currentCellLayout.setVisibility(View.GONE);
                    finalCellLayout.setVisibility(View.GONE);
                    pointstopi.setColorFilter(ContextCompat.getColor(context, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                    nameStop.setTextColor(getActivity().getResources().getColor(android.R.color.black));
                    break;
                // The current stop reuses the center cell of a common stop and differs only in
                // colour. The current cell is hidden in every case.
                case CURRENT_STOP:
                    startCellLayout.setVisibility(View.GONE);
                    centerCellLayout.setVisibility(View.VISIBLE);
                    currentCellLayout.setVisibility(View.GONE);
                    finalCellLayout.setVisibility(View.GONE);

                    pointstopi.setColorFilter(ContextCompat.getColor(context, R.color.currentstop), android.graphics.PorterDuff.Mode.SRC_IN);
                    nameStop.setTextColor(getActivity().getResources().getColor(R.color.currentstop));
                    break;
                case FINAL_STOP:
                    startCellLayout.setVisibility(View.GONE);
                    centerCellLayout.setVisibility(View.GONE);
                    currentCellLayout.setVisibility(View.GONE);
                    finalCellLayout.setVisibility(View.VISIBLE);
                    nameStop.setTextColor(getActivity().getResources().getColor(android.R.color.holo_red_light));
                    pointfinal.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_red_light), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
            }

            String departureTime = data.getDepartureTime();
            String name = data.getName();
            StringBuilder sb = new StringBuilder();
            if( name != null && !name.isEmpty()){
                sb.append(name);
            }
            // Only a non-empty departure time adds the hour. A time that fails to parse is
            // skipped, and the name stands alone.
            if( departureTime != null && !departureTime.isEmpty()){

                // Parsing and formatting use the same default time zone, so the hour printed is
                // the clock time written in the text, whatever its offset.
                DateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                SimpleDateFormat hourFormater = new SimpleDateFormat("HH:mm");
                try {
                    // Cutting at '+' drops a positive offset, and DateFormat.parse ignores any
                    // text after the minutes, so seconds or another suffix do no harm. A time
                    // ending in 'T08:15:00+01:00' turns the name into 'Name   (08:15)'.
                    String timeWithoutOffset = departureTime.split("\\+")[0];
                    Date date = parser.parse(timeWithoutOffset);
                    sb.append("   (");
                    sb.append(hourFormater.format(date));
                    sb.append(")");
                } catch (ParseException e) {
                }
            }

            // Initial and final stops are underlined over the whole text. Common and current stops
            // get plain text, which also clears an underline left on a recycled row.
            switch (data.getStype()){
                case INITIAL_STOP:
                case FINAL_STOP:
                    SpannableString uName = new SpannableString(sb.toString());
                    uName.setSpan(new UnderlineSpan(), 0, uName.length(), 0);
                    nameStop.setText(uName);
                    break;
                case COMMON_STOP:
                case CURRENT_STOP:
                    nameStop.setText(sb.toString());
                    break;
            }

            // The separate time view is always hidden, so the time appears only inside the name.
            timeStop.setVisibility(View.GONE);

            // Set again on each non-null bind. It reads the data field at tap time.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        final GsonBuilder builder = new GsonBuilder();
                        final Gson gson = builder.create();

                        // Without a paired stop id, the details open at once with only this stop,
                        // serialized to JSON.
                        if (HolderDetailLine.this.data.getCoupleId() == null){
                            String stop = gson.toJson(HolderDetailLine.this.data);
                            mCallbacks.onChangeFragment(StopDetailsFragment.newInstance(stop, null), true);
                        } else {
                            final Stop tapped = HolderDetailLine.this.data;
                            // The lookup runs asynchronously. On success, the paired stop is
                            // passed as the second argument. On either failure, the details open
                            // with this stop alone, so every outcome navigates.
                            SearchStopIdTask task = new SearchStopIdTask(context, new ListenerTask<Stop>() {
                                @Override
                                public void successTask(Stop coupleStop) {
                                    // The tapped stop, even if the row is bound to another by now.
                                    String stop = gson.toJson(tapped);
                                    String couple = gson.toJson(coupleStop);
                                    mCallbacks.onChangeFragment(StopDetailsFragment.newInstance(stop, couple), true);
                                }

                                @Override
                                public void failTask() {
                                    String stop = gson.toJson(tapped);
                                    mCallbacks.onChangeFragment(StopDetailsFragment.newInstance(stop, null), true);
                                }

                                @Override
                                public void failLogin() {
                                    String stop = gson.toJson(tapped);
                                    mCallbacks.onChangeFragment(StopDetailsFragment.newInstance(stop, null), true);
                                }
                            });
                            // The paired id is read at tap time from the same stop that was
                            // captured as tapped.
                            task.execute(HolderDetailLine.this.data.getCoupleId());
                        }
                    } else {
                        // With no callback, the tap only logs and nothing opens.
                        Log.e(TAG," onClick: mCallbacks is null.");
                    }


                }
            });



        }
    }

    @Override
    public Stop getData() {
        return data;
    }
}

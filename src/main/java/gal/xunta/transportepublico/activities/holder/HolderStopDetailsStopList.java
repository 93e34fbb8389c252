/*
 * Binds one scheduled departure of a line at a stop into a list row. setText fills in the line id,
 * an origin–destination label, and either a countdown or a clock time with a status icon. It also
 * records the line, direction, aimed time and journey id in a JourneyCriteria that the holder
 * keeps between binds. Clicking the row serializes the stop supplied at construction with Gson,
 * along with the criteria, and asks the hosting activity, through IComunicateFragments, to show a
 * RouteDetailsStopFragment. initComponent must run before setText, because setText writes to the
 * views that initComponent looks up.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.fragment.RouteDetailsStopFragment;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.SchedulingInfo;
import gal.xunta.transportepublico.model.Stop;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HolderStopDetailsStopList extends HolderRecyclerView<SchedulingInfo> {

    private final static String TAG ="HolderNextStops" ;

    //JourneyCriteria to set and send when the item is selected
    private JourneyCriteria criteria = new JourneyCriteria();

    //variables
    private SchedulingInfo data;

    //components
    private TextView lineId;
    private TextView departureStop;
    private TextView nameLineStop;

    //communication with others fragments
    private IComunicateFragments mCallbacks;

    //Context of the item view
    private Context context;
    private ImageView statusimg;
    /**
     * Set once in the constructor and read only by the click handler, which sends it as JSON
     * alongside the criteria.
     */
    private Stop stop;

    private LinearLayout parent;

    /**
     * The activity from getActivity() is cast to IComunicateFragments, so an activity that does
     * not implement it makes construction throw ClassCastException.
     */
    public HolderStopDetailsStopList(View itemView, Activity activity, Stop stop) {
        super(itemView,activity);
        this.mCallbacks = (IComunicateFragments) this.getActivity();
        this.context = itemView.getContext();
        this.stop = stop;
    }


    @Override
    public void initComponent() {
        this.lineId = itemView.findViewById(R.id.holder_stop_details_list_line_id);
        this.departureStop = itemView.findViewById(R.id.holder_stop_details_list_departure_text_view);
        this.nameLineStop = itemView.findViewById(R.id.holder_stop_details_list_line_name_text_view);
        this.statusimg = itemView.findViewById(R.id.statusimg);
        this.parent = itemView.findViewById(R.id.stop_details_list_cell);
    }


    @Override
    public void setText(SchedulingInfo schedulingInfo) {

        if(schedulingInfo != null) {

            this.data = schedulingInfo;

            this.lineId.setText(this.data.getLineId().toString());
            // The label falls back in this order: short origin and destination names, then full
            // names, then the direction name, then the line name. A pair is used only when both of
            // its ends are non-null, and the chosen text is always upper-cased.
            if (this.data.getStopOriginShortName() != null && this.data.getStopDestinationShortName() != null) {
                String originToDestiny = this.data.getStopOriginShortName()+" - "+
                        this.data.getStopDestinationShortName();
                this.nameLineStop.setText(originToDestiny.toUpperCase());

            } else if (this.data.getStopOriginName() != null && this.data.getStopDestinationName() != null) {
                String originToDestiny = this.data.getStopOriginName()+" - "+this.data.getStopDestinationName();
                this.nameLineStop.setText(originToDestiny.toUpperCase());
            } else if (this.data.getDirectionName() != null) {
                String directionName = this.data.getDirectionName();
                this.nameLineStop.setText(directionName.toUpperCase());
            } else if (this.data.getLineName() != null) {
                String oneDirectionName = this.data.getLineName();
                this.nameLineStop.setText(oneDirectionName.toUpperCase());
            }

            // These four fields are overwritten on every non-null bind, so the criteria always
            // describes the departure most recently shown in this row.
            this.criteria.setLineId(this.data.getLineId());
            this.criteria.setDirectionId(this.data.getDirectionId());
            this.criteria.setDate(this.data.getAimedDepartureTime());
            this.criteria.setJourneyId(this.data.getJourneyId());

            try {
                // This is the real-time branch. It requires expected arrival, expected departure
                // and distance to be non-null, but only the expected departure is parsed.
                if(this.data.getExpectedArrivalTime() !=null && this.data.getExpectedDepartureTime() !=null && this.data.getDistanceFromStop() !=null){

                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    // Everything from the first '+' onward is dropped so the string fits the
                    // pattern, and the result is read in the device's default time zone.
                    String expectedDeparture=this.data.getExpectedDepartureTime().split("\\+")[0];

                    Date date = parser.parse(expectedDeparture);
                    Date currentTime = new Date();
                    // Integer division truncates toward zero: 89 seconds ahead gives 1 minute, 30
                    // seconds in the past gives 0, and 90 seconds in the past gives -1, which is
                    // clamped to 0 below.
                    long minutesUntilStop = (date.getTime()-currentTime.getTime())/1000/60;
                    if(minutesUntilStop<0){
                        minutesUntilStop=0;
                    }

                    // More than 30 minutes ahead shows the departure as HH:mm instead of a
                    // countdown. For example, 45 minutes ahead shows the clock time, 12 shows "12
                    // min", and 0 shows "0 min" with the at-stop icon.
                    if(minutesUntilStop>30){

                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        this.departureStop.setText(formatter.format(date));
                        this.statusimg.setImageResource(R.drawable.en_marcha);


                    }else{
                        this.departureStop.setText(minutesUntilStop+" min");

                        if(minutesUntilStop ==0){
                            this.statusimg.setImageResource(R.drawable.en_parada);
                        }else{
                            this.statusimg.setImageResource(R.drawable.en_marcha);
                        }
                    }

                }
                else if (this.data.getAimedArrivalTime() != null) {

                    // In the scheduled-only branch, the aimed arrival uses a space-separated
                    // pattern without seconds. It always gets the waiting icon, whatever the
                    // minutes come to.
                    String aimedArrival=this.data.getAimedArrivalTime().split("\\+")[0];

                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = parser.parse(aimedArrival);
                    Date currentTime = new Date();
                    long minutesUntilStop = (date.getTime()-currentTime.getTime())/1000/60;

                    if(minutesUntilStop<0){
                        minutesUntilStop=0;
                    }

                    if(minutesUntilStop>30){
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        this.departureStop.setText(formatter.format(date));
                    }else{
                        this.departureStop.setText(minutesUntilStop+" min");
                    }
                    this.statusimg.setImageResource(R.drawable.en_espera);

                }
                else {
                    this.departureStop.setText("");
                }
            } catch (Exception e) {
                // Any exception while reading or parsing the times, such as a string that does not
                // match its pattern, clears the departure text instead of propagating.
                this.departureStop.setText("");
            }

        }

        //on change the view (item clicked)
        this.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbacks != null){

                    Gson gson = new GsonBuilder()
                            .create();

                    // The click sends the stop given at construction together with the criteria
                    // from the latest bind.
                    String json = gson.toJson(stop);
                    mCallbacks.onChangeFragment(RouteDetailsStopFragment
                            .newInstance(criteria.dataToJson(),json),true);
                }else{
                    Log.e(TAG, " onClick: mCallbacks is null.");
                }
            }
        });
    }

    @Override
    public SchedulingInfo getData() {
        return this.data;
    }
}

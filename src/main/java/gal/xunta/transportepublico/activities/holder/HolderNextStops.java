/*
 * Binds a nearby stop to a row that shows its name and either its address or its distance. A tap
 * opens the stop details screen through the hosting activity, passing the stop and any related
 * stop as JSON.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.fragment.StopDetailsFragment;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.Stop;

public class HolderNextStops extends HolderRecyclerView<Stop> {

    private final static String TAG = "HolderNextStops";

    /**
     * Read once, after the superclass constructor. A null activity makes taps only log an error.
     */
    private IComunicateFragments mCallbacks = (IComunicateFragments)getActivity();

    private TextView nameStop;
    private TextView addressStop;
    private LinearLayout parent;

    private Stop data;

    private Context context;

    public HolderNextStops(@NonNull View itemView, Activity activity) {
        super(itemView,activity);
        this.context = itemView.getContext();
    }

    @Override
    public void initComponent() {
        nameStop = (TextView)itemView.findViewById(R.id.text_view_next_stop_name);
        addressStop = (TextView)itemView.findViewById(R.id.text_view_next_stop_address);
        parent = (LinearLayout) itemView.findViewById(R.id.next_stop_list_cell);
    }

    @Override
    public void setText(Stop data) {
        this.data = data;

        // A null stop, a null name or an empty name clears the text, so a recycled row drops the
        // previous name.
        if (data == null || data.getName() == null || this.data.getName().isEmpty())
            this.nameStop.setText("");
        else
            this.nameStop.setText(this.data.getName());


        // The address takes priority. Without one, the distance is shown. The line is shown again
        // first, since a recycled row may have hidden it.
        this.addressStop.setVisibility(View.VISIBLE);
        if (data == null || data.getAddress() == null || this.data.getAddress().isEmpty()) {
            // A missing distance or a negative one hides the line.
            if (data == null || data.getDistance() == null || !(this.data.getDistance() >= 0))
                this.addressStop.setVisibility(View.GONE);
            else {
                String unit = "m.";
                // The distance goes through its string form into a Float for the division below.
                Float value = Float.parseFloat(String.valueOf(this.data.getDistance()));
                // From 1000 up, the value is shown in kilometres, truncated by intValue rather
                // than rounded. So 850 gives "850 m.", 1000 gives "1 Km." and 2345 gives "2 Km.".
                if (this.data.getDistance() >= 1000){
                    unit = "Km.";
                    value = value/1000;
                }
                this.addressStop.setText(value.intValue()+ " " + unit);
            }
        } else
            this.addressStop.setText(this.data.getAddress().toString());


        this.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row bound to no stop does nothing on tap.
                if (HolderNextStops.this.data == null) {
                    return;
                }
                if (mCallbacks != null) {
                    final GsonBuilder builder = new GsonBuilder();
                    final Gson gson = builder.create();

                    // The stop is serialized at tap time from the data field, which holds the
                    // latest bind.
                    String stop = gson.toJson(HolderNextStops.this.data);
                    String coupleStop = null;
                    // The related stop, when set, goes along as the second JSON string. Otherwise
                    // null is passed.
                    if (HolderNextStops.this.data.getRelationShip() != null)
                      coupleStop = gson.toJson(HolderNextStops.this.data.getRelationShip());

                   mCallbacks.onChangeFragment(StopDetailsFragment.newInstance(stop, coupleStop), true);
                } else {
                    Log.e(TAG," onClick: mCallbacks is null.");
                }


            }
        });



    }

    @Override
    public Stop getData() {
        return data;
    }
}

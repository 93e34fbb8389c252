/*
 * Binds a line to a list row that shows an id prefix and the line's name. A tap builds journey
 * criteria for that line and opens the line details screen through the hosting activity, passing
 * both the criteria and the line as JSON.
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
import gal.xunta.transportepublico.activities.fragment.LineDetailsFragment;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.Line;

public class HolderLineList extends HolderRecyclerView<Line> {

    private final static String TAG = "HolderLineList";

    /**
     * Read once, after the superclass constructor. A null activity makes taps only log an error.
     */
    private IComunicateFragments mCallbacks = (IComunicateFragments)getActivity();

    private TextView nameLine;
    private TextView numberLine;
    private LinearLayout parent;

    private Line data;

    private Context context;

    public HolderLineList(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        this.context = itemView.getContext();
    }

    @Override
    public void initComponent() {
        nameLine = (TextView)itemView.findViewById(R.id.nameLine);
        numberLine = (TextView)itemView.findViewById(R.id.numberLine);
        parent = (LinearLayout) itemView.findViewById(R.id.lines_list_cell_parent);
    }

    @Override
    public void setText(final Line data) {
        this.data = data;

        // A null line, a null name or an empty name clears the text, so a recycled row drops the
        // previous line's name.
        if (data == null || data.getName() == null || this.data.getName().isEmpty())
            this.nameLine.setText("");
        else
            this.nameLine.setText(this.data.getName());

        // String concatenation, for example id 5 gives "5 - ". A null id prints "null - ", and a
        // null line clears the text.
        this.numberLine.setText(data == null ? "" : this.data.getId()+" - ");


        // Each bind replaces the listener. Inside it, data is the final parameter of this bind,
        // which the field also holds until the next bind.
        this.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    JourneyCriteria criteria = new JourneyCriteria();
                    // A null line or a line without an id does nothing on tap.
                    if (data != null && data.getId() != null) {
                        criteria.setLineId(data.getId());
                        // The first direction is the default. A line with directions [A, B] opens
                        // with A's id, and a line with none leaves the direction unset.
                        if (data.getDirections() != null && !data.getDirections().isEmpty()){
                            criteria.setDirectionId(data.getDirections().get(0).getId());
                        }

                        final GsonBuilder builder = new GsonBuilder();
                        final Gson gson = builder.create();
                        // The whole line goes along as JSON, in addition to the criteria JSON that
                        // carries only the ids.
                        String lineJson = gson.toJson(HolderLineList.this.data);

                        mCallbacks.onChangeFragment(LineDetailsFragment.newInstance(criteria.dataToJson(),lineJson), true);
                    }
                } else {
                    Log.e(TAG," onClick: mCallbacks is null.");
                }


            }
        });




    }

    @Override
    public Line getData() {
        return data;
    }
}

/*
 * Binds one stop to a list row that shows only its name, and passes a tap on the row to the list's
 * click listener with the stop the row holds at that moment. setText writes to the views that
 * initComponent looks up, so initComponent must run first.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.Stop;

public class HolderConcelloStopsList extends HolderRecyclerView<Stop> {

    private final static String TAG = "HolderConcelloStopsList";

    /**
     * Field initializers run after the superclass constructor, so getActivity() is read once
     * super(itemView, activity) has returned. The cast throws ClassCastException if that activity
     * does not implement IComunicateFragments.
     */
    private IComunicateFragments mCallbacks = (IComunicateFragments)getActivity();

    private TextView nameStop;
    private ConstraintLayout parent;

    private Stop data;

    private Context context;


    public HolderConcelloStopsList(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        this.context = itemView.getContext();
    }

    @Override
    public void initComponent() {
        nameStop = (TextView)itemView.findViewById(R.id.nameStop);
        parent = (ConstraintLayout) itemView.findViewById(R.id.concello_stop_list_cell);
    }

    @Override
    public void setText(final Stop data) {
        this.data = data;

        // A null stop, a null name or an empty name clears the text, so a recycled row never keeps
        // an earlier stop's name.
        if (data == null || data.getName() == null || this.data.getName().isEmpty())
            this.nameStop.setText("");
        else
            this.nameStop.setText(this.data.getName());


        // Each bind replaces the listener, and the listener reads the data field when tapped, not
        // when bound.
        this.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerClick != null){
                    listenerClick.selectElement(HolderConcelloStopsList.this.data);
                }
            }
        });

    }

    @Override
    public Stop getData() {
        return data;
    }
}

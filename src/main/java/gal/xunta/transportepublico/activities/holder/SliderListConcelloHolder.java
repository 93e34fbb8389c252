/*
 * Binds one municipality entry from a CitiesResponse list into a row that shows its name. On
 * click, it passes the bound entry to the inherited click listener, leaving the reaction to
 * whoever set that listener. The constructor keeps the search type given by the caller and casts
 * the activity to IComunicateFragments, so that activity must implement it.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.CitiesResponse;
import gal.xunta.transportepublico.utils.CitySearchTypeSlider;

public class SliderListConcelloHolder extends HolderRecyclerView<CitiesResponse> {

    private static final String TAG ="SlidrListConcelloHolder" ;

    //variables
    private CitiesResponse data;

    //components
    private TextView nameStop;
    private ImageView icon;

    //communication with others fragments
    private IComunicateFragments mCallbacks;

    private Context context;
    private ConstraintLayout parent;

    private CitySearchTypeSlider typeSearch;

    public SliderListConcelloHolder(View itemView, Activity activity, CitySearchTypeSlider typeSearch) {
        super(itemView,activity);
        this.mCallbacks = (IComunicateFragments) this.getActivity();
        this.context = itemView.getContext();
        this.typeSearch = typeSearch;
    }


    @Override
    public void initComponent() {
        this.nameStop = itemView.findViewById(R.id.nameStop);
        this.icon = itemView.findViewById(R.id.icon);
        // The click listener is attached to this cell, not to the whole item view.
        this.parent = itemView.findViewById(R.id.stops_list_cell_parent);
    }

    @Override
    public void setText(CitiesResponse city) {
        this.data = city;

        // A null entry, a null name or an empty name all clear the text, so the row never shows a
        // name left over from an earlier bind.
        if(this.data != null && this.data.getName() !=null && !this.data.getName().isEmpty()) {

            this.nameStop.setText(data.getName());
        }else{
            this.nameStop.setText("");
        }

        this.parent.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Nothing happens when no listener is set; otherwise the entry from the latest
                // bind is passed on, and it may be null.
                if(listenerClick!= null){

                    listenerClick.selectElement(data);
                }
            }
        });

    }

    @Override
    public CitiesResponse getData() {
        return this.data;
    }

}

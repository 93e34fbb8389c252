/*
 * Binds one stop into a list row that shows its name. Clicking builds a StopCriteria from the stop
 * and asks the hosting activity, through IComunicateFragments, to show a SelectStationFragment
 * with the criteria as JSON. Only the fields that are present get copied, so the target fragment
 * receives whatever subset of name, id and location the stop had.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.fragment.SelectStationFragment;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.StopCriteria;

public class SliderListStopNameHolder extends HolderRecyclerView<Stop> {

    private static final String TAG ="SlderLstStopNameHolder" ;

    //variables
    private Stop data;

    //components
    private TextView nameStop;

    //communication with others fragments
    private IComunicateFragments mCallbacks;

    private Context context;

    private ConstraintLayout parent;

    public SliderListStopNameHolder(View itemView, Activity activity) {
        super(itemView,activity);
        this.mCallbacks = (IComunicateFragments) this.getActivity();
        this.context = itemView.getContext();
    }


    @Override
    public void initComponent() {
        this.nameStop = itemView.findViewById(R.id.nameStop);
        this.parent = itemView.findViewById(R.id.stops_names_list_cell_parent);
    }

    @Override
    public void setText(Stop stop) {
        this.data = stop;

        // A null stop, a null name or an empty name all clear the text, so the row never keeps a
        // name from an earlier bind.
        if(this.data != null && this.data.getName() !=null && !this.data.getName().isEmpty()) {

            this.nameStop.setText(data.getName());
        }else{
            this.nameStop.setText("");
        }

        this.parent.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               // Without a callback, the click only logs an error and no fragment change happens.
               if(mCallbacks != null){

                   StopCriteria stopCriteria = new StopCriteria();
                   // With no bound stop, an empty criteria is still sent to SelectStationFragment.
                   if(data != null){
                       if(data.getName() != null){
                           stopCriteria.setName(data.getName());
                       }
                       if(data.getId() != null){
                           // The stop's id is stored as the criteria's city id.
                           stopCriteria.setCityId(data.getId());
                       }
                       if(data.getLocation() != null){
                           stopCriteria.setLocation(data.getLocation());
                       }
                   }

                   mCallbacks.onChangeFragment(SelectStationFragment.newInstance(stopCriteria.dataToJson()),true);
               }else{
                   Log.e(TAG," onClick: mCallbacks is null.");
               }
            }
        });
    }


    @Override
    public Stop getData() {
        return this.data;
    }

}

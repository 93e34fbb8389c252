/*
 * Binds one address search result into a list row as two lines of text. On click, it resolves the
 * address to coordinates with SearchAddressLocationTask. The inner listener receives the resulting
 * Location; when both latitude and longitude are present, it wraps the location in a StopCriteria
 * and asks the hosting activity to show a SelectStationFragment for it. initComponent must run
 * before setText, which writes to the views that initComponent looks up.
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
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchAddressLocationTask;
import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.StopCriteria;

public class SliderListAddressHolder extends HolderRecyclerView<Address> {

    //variables
    private Address data;

    //components
    private TextView firstLine;
    private TextView secondLine;

    private static final String TAG = "SliderListAddressHolder";
    //Context of the item view
    private Context context;

    //communication with others fragments
    private IComunicateFragments mCallbacks;
    private ConstraintLayout parent;

    /**
     * The activity must implement IComunicateFragments, otherwise this cast throws
     * ClassCastException.
     */
    public SliderListAddressHolder(View itemView, Activity activity) {
        super(itemView,activity);
        this.mCallbacks = (IComunicateFragments) this.getActivity();
        this.context = itemView.getContext();
    }

    /**
     * initialize the components
     */
    @Override
    public void initComponent() {
        this.firstLine = itemView.findViewById(R.id.firstLineAddress);
        this.secondLine = itemView.findViewById(R.id.seccondLineAddress);
        this.parent = itemView.findViewById(R.id.address_list_cell_parent);
    }

    /**
     * put the text in the text with the item value
     * @param address is the address to show
     */
    @Override
    public void setText(Address address) {

        this.data = address;
        // A null or empty address leaves both text views as they were; only a non-empty address
        // rewrites them.
        if(this.data != null && !this.data.isEmpty()){

            // Each null part becomes an empty string while the separators stay, so with no road
            // type and no portal number the first line is a space, the address, then ", ".
            String first =(this.data.getRoadType() !=null ?this.data.getRoadType() :"")+" "
                    +(this.data.getAddress()!=null ?this.data.getAddress() :"")+", "+
                    (this.data.getPortalNumber()!=null ?this.data.getPortalNumber() :"");

            String second =(this.data.getMunicipality()!=null ? this.data.getMunicipality() :"")+" "
                    +(this.data.getPostalCode()!=null ?this.data.getPostalCode() :"")+", "
                    +(this.data.getProvince()!=null?this.data.getProvince() :"");

            this.firstLine.setText(first);
            this.secondLine.setText(second);

        }

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored address is checked again at click time, so no lookup starts for a row
                // bound to a null or empty address.
                if(data != null && !data.isEmpty()) {
                    new SearchAddressLocationTask(activity.getBaseContext(), new ListenerGetAddressLocation())
                            .execute(data);
                }
            }
        });
    }

    @Override
    public Address getData() {
        return this.data;
    }

    private class ListenerGetAddressLocation implements ListenerTask<Location>{

        @Override
        public void successTask(Location loc) {
            // A location missing either coordinate is handled the same way as a failed lookup.
            if(loc != null && loc.getLatitude() != null && loc.getLongitude() != null){

                StopCriteria stopCriteria = new StopCriteria();
                stopCriteria.setLocation(loc);
                if(mCallbacks != null){
                    // Only the location goes into the criteria; its name and other fields are left
                    // unset.
                    mCallbacks.onChangeFragment(SelectStationFragment.newInstance(stopCriteria.dataToJson()),true);
                }else{
                    Log.e(TAG," ListenerGetAddressLocation: successTask: mCallbacks is null.");
                }
            }else{
                failTask();
            }
        }

        /**
         * The body is empty, so a failed or incomplete lookup leaves the current screen unchanged.
         */
        @Override
        public void failTask() {

        }

        /**
         * This body is empty too, so a login failure reported by the task has no visible effect
         * here.
         */
        @Override
        public void failLogin() {

        }
    }

}

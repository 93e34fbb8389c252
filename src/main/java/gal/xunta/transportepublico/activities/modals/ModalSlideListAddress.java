/*
 * Address search panel: typing three or more characters sends one address-candidate request at a
 * time, and its result replaces the list. A request still running blocks new ones; when it
 * finishes, the text now in the field is searched again if it differs from the text that was sent,
 * so typing during a request leads to one follow-up search.
 */
package gal.xunta.transportepublico.activities.modals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.SliderListAddressHolder;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.activities.listFactory.ListenerClick;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchAddressCandidateTask;
import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.AddressCriteria;

import java.util.ArrayList;
import java.util.List;

public class ModalSlideListAddress extends ModalSlideList<Address> {
    protected ArrayList<Address> dataBackup;
    Activity modalActivity = null;
    String filter = null;
    private AddressCriteria criteria;
    private Boolean searching = false;

    public ModalSlideListAddress(Context context, Activity modalActivity, ViewGroup parent, ListenerClick click, boolean pagination) {
        super(context, parent, click, pagination, R.string.placeholderaddress);
        this.modalActivity = modalActivity;
        // Creates the spinner that search and the task callbacks show and hide.
        setProgrees();
    }

    @Override
    protected HolderRecyclerView createHolderRecylerView(View v, Context _context) {
        return new SliderListAddressHolder(v, modalActivity);
    }

    /**
     * Does nothing, so opening the panel loads no rows; the list fills only from searches.
     */
    @Override
    protected void findElements(int page) {
    }

    @Override
    protected int getLayoutCell() {
        return R.layout.holder_address_list;
    }

    @Override
    protected void onSlideSearchFieldChanged(CharSequence s,int start,int before,int count){
        search(s.toString());
    }

    private class ListenerAddress implements ListenerTask<List<Address>> {
        @Override
        public void successTask(List<Address> list) {
            hiddenProgress();
            if(data != null && data.size()>0) {
                // Clearing first leaves data empty, so addElement below takes the new list as data
                // and sets a fresh adapter.
                removeAllListElements();
            }
            addElement(new ArrayList<Address>(list));
            // Cleared before the check below, otherwise search would refuse the follow-up request.
            searching = false;
            // For example, "rua" was sent and the field now reads "rua de", so "rua de" is
            // searched next.
            if(!criteria.getAddress().equals(editText.getText().toString())){
                search(editText.getText().toString());
            }
        }

        @Override
        public void failTask() {
            hiddenProgress();
            if(data != null && data.size()>0) {
                removeAllListElements();
            }
            searching = false;
            if(!criteria.getAddress().equals(editText.getText().toString())){
                search(editText.getText().toString());
            }
        }

        @Override
        public void failLogin() {
        }
    }

    private void search(String s){
        // Input shorter than three characters, or arriving while a request runs, is ignored here.
        if(s!= null && s.length()>=3 && !searching){
            showProgress();
            searching = true;
            criteria = new AddressCriteria();
            criteria.setAddress(s);
            new SearchAddressCandidateTask(getContext(), new ListenerAddress(),false,"").execute(criteria);
        }
    }
}

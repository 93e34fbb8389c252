/*
 * Shows the transport operators as a searchable slide-up list. findElements starts an asynchronous
 * operator request, and its listener appends the results to the list. Typing in the search field
 * filters the list in place against a saved copy of the full set, so a filter can always be
 * undone. If nothing matches, or the search text is empty, the whole set comes back.
 */
package gal.xunta.transportepublico.activities.modals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.SliderListCompanyHolder;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.activities.listFactory.ListenerClick;
import gal.xunta.transportepublico.integrator.task.GetOperatorsTask;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.model.Operator;

import java.util.ArrayList;
import java.util.List;

public class ModalSlideListCompanies extends ModalSlideList<Operator>{


    /**
     * Copy of the full operator list, taken from data on the first search-field change and never
     * refreshed afterwards. Every later filter pass reads from this copy, because data itself is
     * cleared and refilled on each keystroke.
     */
    protected ArrayList<Operator> dataBackup;
    Activity modalActivity = null;
    String filter = null;


    public ModalSlideListCompanies(Context context, Activity modalActivity, ViewGroup parent, ListenerClick listener, boolean accessible){
        super(context, parent, listener, accessible, R.string.placeholderoperator);

        this.modalActivity = modalActivity;
    }


    @Override
    protected void findElements(int page) {
        // page is not used. All operators are requested asynchronously, and the list fills in
        // when the task succeeds.
        GetOperatorsTask getOperatorsTask = new GetOperatorsTask(getContext(), new ListenerCompanies());
        getOperatorsTask.execute();

    }

    @Override
    protected HolderRecyclerView createHolderRecylerView(View itemView, Context context) {
        return new SliderListCompanyHolder(itemView, modalActivity);
    }

    @Override
    protected void onSlideSearchFieldChanged(CharSequence s, int start, int before, int count) {


        // The copy is taken once, lazily. It holds whatever data contained when the user first
        // typed.
        if (dataBackup == null) {
            dataBackup = new ArrayList<>();
            dataBackup.addAll(this.data);
        }


        // The list is cleared before refilling, so results never pile up across keystrokes.
        removeAllListElements();


        if (s != null && s.length() > 0) {

            for (int i = 0; i < dataBackup.size(); i++) {

                Operator operator = dataBackup.get(i);


                // Case-insensitive substring match on the name. For example, "bus" matches an
                // operator named "Autobuses Norte".
                if (operator.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                    addListElement(operator);
                }

            }

            // When no operator matches, the full list is restored instead of leaving the list
            // empty.
            if (data.size() <= 0) {
                removeAllListElements();
                addElementsArrayToList(dataBackup);
            }


        }else {

            addElementsArrayToList(dataBackup);

        }





    }



    @Override
    protected int getLayoutCell() {
        return R.layout.holder_company_list;
    }



    private class ListenerCompanies implements ListenerTask<List<Operator>> {
        @Override
        public void successTask(List<Operator> operators) {
            // The task's result is copied into an ArrayList before it is handed to addElement.
            ArrayList<Operator> toSave = new ArrayList<>(operators);
            addElement(toSave);
        }

        /**
         * Both failure callbacks do nothing, so the list keeps whatever it already showed.
         */
        @Override
        public void failLogin() {

        }

        @Override
        public void failTask() {  }
    }



}

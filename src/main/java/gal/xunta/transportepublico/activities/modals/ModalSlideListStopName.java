/*
 * Shows a slide-up list of stops, searched by name from the modal's text field. No elements load
 * on open; each text change clears the current results. Once the text reaches three characters, a
 * SearchStopTask runs with a name-only StopCriteria. The searching flag allows only one request at
 * a time, and the listener resets it on success or failure.
 */
package gal.xunta.transportepublico.activities.modals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.SliderListStopNameHolder;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.activities.listFactory.ListenerClick;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchStopTask;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.StopCriteria;
import gal.xunta.transportepublico.model.StopSearchResponse;

import java.util.ArrayList;
import java.util.List;

public class ModalSlideListStopName extends ModalSlideList<Stop>{


    protected ArrayList<StopSearchResponse> dataBackup;

    Activity modalActivity = null;
    String filter = null;

    /**
     * True while a SearchStopTask is running. It is set before execute and cleared by every
     * ListenerStopName callback, so text changes during a search start no second request.
     */
    private Boolean searching = false;


    public ModalSlideListStopName(Context context, Activity modalActivity, ViewGroup parent, ListenerClick listener, boolean accessible){
        super(context, parent, listener, accessible, R.string.fragment_search_lines_button);

        this.modalActivity = modalActivity;
    }


    @Override
    protected HolderRecyclerView createHolderRecylerView(View itemView, Context context) {
        return new SliderListStopNameHolder(itemView, modalActivity);
    }



    @Override
    protected void onSlideSearchFieldChanged(CharSequence s, int start, int before, int count) {

        // Any previous results are removed on every change, even when no new search is started.
        if (data != null && data.size() > 0) {
            removeAllListElements();
        }


        // Searches need at least three characters. "ab" only clears the list; "abc" starts a
        // search unless one is already running.
        if (s != null && s.length() >= 3 && !searching) {

            searching = true;

            String text = s.toString();

            StopCriteria criteria = new StopCriteria();
            criteria.setName(text);


            SearchStopTask searchStopTask = new SearchStopTask(getContext(), new ListenerStopName());
            searchStopTask.execute(criteria);

        }

    }

    /**
     * Empty on purpose, since results come only from the text-driven search.
     */
    @Override
    protected void findElements(int page) {

    }


    @Override
    protected int getLayoutCell() {
        return R.layout.holder_stop_name_list;
    }



    private class ListenerStopName implements ListenerTask<List<Stop>> {
        @Override
        public void successTask(List<Stop> stops) {
            ArrayList<Stop> toSave = new ArrayList<>(stops);
            // Results are appended to the list, which was already cleared when the search text
            // changed.
            addElement(toSave);

            searching = false;

        }

        // A failed search also ends, so the next text change can start a new one.
        @Override
        public void failLogin() {
            searching = false;
        }

        @Override
        public void failTask() { searching = false; }
    }



}

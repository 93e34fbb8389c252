/*
 * City picker panel: each opening fetches the full city list, and typing filters it by name. The
 * first keystroke after data loads copies the rows into dataBackup, and every later filter
 * rebuilds the shown list from that copy.
 */
package gal.xunta.transportepublico.activities.modals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.SliderListConcelloHolder;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.activities.listFactory.ListenerClick;
import gal.xunta.transportepublico.integrator.task.GetCitiesTask;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.model.CitiesResponse;
import gal.xunta.transportepublico.utils.CitySearchTypeSlider;

import java.util.ArrayList;
import java.util.List;

public class ModalSlideListCities extends ModalSlideList<CitiesResponse>{
    protected ArrayList<CitiesResponse> dataBackup;
    Activity modalActivity = null;
    String filter = null;
    private CitySearchTypeSlider typeSearch;

    public ModalSlideListCities(Context context, Activity modalActivity, ViewGroup parent, ListenerClick click, boolean pagination,CitySearchTypeSlider typeSearch) {
        super(context, parent, click, pagination, R.string.placeholdercity);
        this.typeSearch = typeSearch;
        this.modalActivity = modalActivity;
    }

    @Override
    protected void findElements(int page) {
        // The page offset is not used; the task is started with no arguments.
        new GetCitiesTask(getContext(), new ListenerCities()).execute();
    }

    @Override
    protected HolderRecyclerView createHolderRecylerView(View v, Context _context) {
        return new SliderListConcelloHolder(v,modalActivity,typeSearch);
    }

    @Override
    protected int getLayoutCell() {
        return R.layout.holder_city;
    }

    @Override
    protected void onSlideSearchFieldChanged(CharSequence s,int start,int before,int count){
        // Ignores typing before the first city list has arrived.
        if(data != null) {
            if (dataBackup == null) {
                dataBackup = new ArrayList<>();
                // A separate copy, so clearing data for filtering does not clear it.
                dataBackup.addAll(data);
            }
            removeAllListElements();
            if (s != null && s.length() > 0) {
                for (int i = 0; i < dataBackup.size(); i++) {
                    CitiesResponse currentCity = dataBackup.get(i);
                    // Case-insensitive substring match on the name. For example, with Lugo,
                    // Ourense and Vigo saved, "GO" leaves Lugo and Vigo.
                    if (currentCity.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        addListElement(currentCity);
                    }
                }
                // When nothing matches, the full saved list is shown instead of an empty one.
                if (data.size() <= 0) {
                    removeAllListElements();
                    addElementsArrayToList(dataBackup);
                }
            } else {
                // An empty field restores every saved city.
                addElementsArrayToList(dataBackup);
            }
        }
    }

    private class ListenerCities implements ListenerTask<List<CitiesResponse>> {
        @Override
        public void successTask(List<CitiesResponse> list) {
            // Appends to data, or makes the result data with a new adapter when nothing is loaded
            // yet.
            addElement(new ArrayList<CitiesResponse>(list));
        }

        @Override
        public void failTask() {

        }

        @Override
        public void failLogin() {

        }
    }
}

/*
 * Shows in a vertical list the stops that SearchStopTask finds for a StopCriteria, which arrives
 * as a JSON string in the fragment arguments and is parsed in onCreate. onResume starts the search
 * each time the fragment resumes, and the task answers through successTask or failTask.
 * successTask drops unnamed stops and falls back to failTask when none remain. failTask shows a
 * two-button dialog that moves to another fragment, and succesLogin repeats the same search after
 * a login.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderConcelloStopsList;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchStopTask;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.StopCriteria;
import gal.xunta.transportepublico.utils.DevUtils;

import java.util.ArrayList;
import java.util.List;

public class StopsConcelloList extends LoginFragment implements ListenerTask<List<Stop>> {

    private static final String TAG = "LinesOperatorsList";

    private static StopsConcelloList instance;

    private IComunicateFragments mCallbacks;

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerTarsocView stopsListView = null;

    private StopCriteria criteria;

    private DevUtils devUtils;


    public static StopsConcelloList newInstance(){
        return new StopsConcelloList();
    }

    /**
     * Stores only args[0] under the StopCriteria key, expected to be the criteria as JSON; further
     * arguments are ignored, and a call with no arguments throws ArrayIndexOutOfBoundsException.
     */
    public static StopsConcelloList newInstance(String... args){
        StopsConcelloList fragment = new StopsConcelloList();
        Bundle bundle = new Bundle();
        bundle.putString("StopCriteria", args[0]);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity must implement IComunicateFragments, otherwise this cast throws; the
        // reference is used by the dialog buttons in failTask.
        mCallbacks = (IComunicateFragments) getActivity();
        // Parses the string stored by newInstance(String...) with the Gson that StopCriteria
        // provides; the result may still lack a city id, which onResume checks.
        criteria = StopCriteria.getGson().fromJson(getArguments().get("StopCriteria").toString(), StopCriteria.class);
        super.onCreate(savedInstanceState);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stops_concello_list, container, false);
        initComponents(view);
        // Set here, before onResume starts the search, so it exists when that search reports a
        // failure.
        devUtils = new DevUtils();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search runs again on every resume, so returning to the fragment reloads the list;
        // without a city id nothing is requested and the list stays empty.
        if (criteria != null && criteria.getCityId() != null)
            new SearchStopTask(getActivity(), this).execute(criteria);
    }

    public void initComponents(View view) {
        stopsListView = (RecyclerTarsocView) view.findViewById(R.id.list_view_concello_stops);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stopsListView.setLayoutManager(mLinearLayoutManager);

    }



    @Override
    public void successTask(List<Stop> stops) {
        // Example: results [null, a stop named "", a stop named "A"] leave only the stop named
        // "A".
        List<Stop> validStops = new ArrayList<>();
        // Descártanse as paradas nulas ou sen nome
        for (Stop stop : stops){
            if(stop != null && stop != null && stop.getName() != null && !stop.getName().isEmpty()){
                validStops.add(stop);
            }
        }

        // An empty result, or one holding only unnamed stops, is handled like a failed request and
        // shows the error dialog instead of an empty list.
        if (validStops.size() <= 0){
            failTask();
            return;
        }

        // A new adapter replaces any previous one, so each successful search redraws the whole
        // list, with every row bound by HolderConcelloStopsList.
        stopsListView.setAdapter(new RecyclerAdapter<HolderConcelloStopsList, Stop>(getContext(), validStops, R.layout.holder_stops_concello_list) {
            @Override
            public HolderConcelloStopsList getInstanceHolder(View view) {
                return new HolderConcelloStopsList(view, getActivity());
            }
        });
    }

    @Override
    public void failTask() {


        // The retry button opens RealTimeScheduleFragment and the OK button goes to MenuFragment;
        // when the host callback is missing, either button only logs.
        MaterialDialog dialog = devUtils.onCreateDialogDouble(getContext(), getContext().getResources().getString(R.string.error),
                getResources().getString(R.string.error_charging_concello_stops_list), getResources().getString(R.string.retry), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mCallbacks != null)
                            mCallbacks.onChangeFragment(new RealTimeScheduleFragment(), true);
                        else
                            Log.e(TAG, " failTask: mCallbacks is null.");
                    }
                }, getResources().getString(R.string.ok),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mCallbacks != null)
                            mCallbacks.onChangeFragment(MenuFragment.newInstance(), true);
                        else
                            Log.e(TAG, " failTask: mCallbacks is null.");
                    }
                });

        if (dialog!= null)
            dialog.show();
    }

    @Override
    public void failLogin() {
        // setLogin comes from LoginFragment; a successful login comes back through succesLogin.
        setLogin();
    }


    @Override
    protected void succesLogin() {
        // Repeats the search with the same criteria, without the city id check that onResume
        // makes.
        new SearchStopTask(getActivity(), this).execute(criteria);
    }
}

/*
 * Shows the stops that match a search criteria and lets the user pick one from a list. The
 * criteria arrives as JSON in the fragment arguments, is parsed in onCreateView, and is sent to a
 * SearchStopTask on every resume and again after a successful login. The task calls back
 * successTask or failTask. successTask folds stops that share a real id into one parent entry,
 * sorts the result and binds it to the recycler list. failTask shows an error dialog whose OK
 * button leaves the screen.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderNextStops;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchStopTask;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.StopCriteria;
import gal.xunta.transportepublico.utils.DevUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hosting activity must implement IComunicateFragments, because onCreate casts it
 * unconditionally.
 */
public class SelectStationFragment extends LoginFragment implements ListenerTask<List<Stop>>{
    private static final String TAG = "NearMeFragment";

    private IComunicateFragments mCallbacks;

    private FragmentManager supportFragmentManager;

    private LinearLayoutManager mLinearLayoutManager;

    private StopCriteria criteria = null;

    private List<Stop> searchResponse = null;

    private View view = null;

    private Bundle savedBundle = null;

    private RecyclerTarsocView nearStopsListView = null;

    private String secondTitle;

    /**
     * Returns a new istance of this fragment
     *
     * @param params
     * @return fragment
     */
    public static SelectStationFragment newInstance(String... params) {
        SelectStationFragment fragment = new SelectStationFragment();

        Bundle args = new Bundle();
        args.putString("StopCriteria", params[0]);

        if (params.length>=2) {
            args.putString("secondtitle", params[1]);
        }else {
            args.putString("secondtitle", "");
        }
        fragment.setArguments(args);
        return fragment;
    }

    public SelectStationFragment() {

    }

    /**
     *
     * @param outState Bundle
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Gets called when the fragment is created
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the activity does not implement
        // IComunicateFragments.
        mCallbacks = (IComunicateFragments) getActivity();

    }

    /**
     * Gets called to create the layout
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_near_me, container, false);

        // Called before the arguments are read so the list view and its layout manager exist
        // before any task result can arrive.
        initComponents(view);

        // The criteria is parsed with StopCriteria's own Gson instance. Because it is only
        // assigned here, onResume's null check skips the search until the view has been created.
        criteria = StopCriteria.getGson().fromJson(getArguments().get("StopCriteria").toString(), StopCriteria.class);
        secondTitle = getArguments().get("secondtitle").toString();


        savedBundle = savedInstanceState;
        return view;
    }

    /**
     * Gets called when the activity is created
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (criteria != null) {
            // The search runs again on every resume, so returning to this screen reloads the list.
            new SearchStopTask(getActivity(), this).execute(criteria);
        }

    }

    /**
     * Initialize view components
     */
    public void initComponents(View v) {

        nearStopsListView = (RecyclerTarsocView) v.findViewById(R.id.list_near_stops);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nearStopsListView.setLayoutManager(mLinearLayoutManager);
    }

    public FragmentManager getSupportFragmentManager(){
        return supportFragmentManager;
    }

    @Override
    public void successTask (List<Stop> stops){
        // Both a null result and an empty result are handled as a failure and show the error
        // dialog.
        if (stops!= null && stops.size()>0){
            searchResponse = groupStop(stops);
            // After grouping, the list is re-sorted by Stop's natural ordering, which can differ
            // from the real-id order used to group it.
            Collections.sort(searchResponse);
            // A new adapter replaces any previous one, so each search result fully redraws the
            // list.
            nearStopsListView.setAdapter(new RecyclerAdapter<HolderNextStops, Stop>(getContext(), searchResponse, R.layout.holder_next_stops) {
                @Override
                public HolderNextStops getInstanceHolder(View view) {
                    return new HolderNextStops(view, getActivity());
                }
            });
        } else{
            failTask();
        }
    }

    /**
     * Sorts the input list in place by real id, so equal real ids end up next to each other. The
     * first stop of each run becomes the parent, and later stops with the same id are attached to
     * it. For example, stops A(5), B(5), C(7) give [A, C], with B related to A.
     */
    private List<Stop> groupStop(List<Stop> stops){
        Collections.sort(stops, new Stop.ComparatorRealId());
        List<Stop> response = new ArrayList<Stop>();
        Stop realParent = null;
        for (Stop actual : stops){
            if (realParent == null || !realParent.getRealId().equals( actual.getRealId())){
                realParent = actual;
                response.add(actual);
            }else {
                realParent.setRelationShip(actual);
            }
        }

        return response;
    }

    @Override
    public void failTask (){
        DevUtils msgUtils = new DevUtils();
        // Pressing OK triggers the activity's back action, so a failed load leaves this screen
        // instead of showing an empty list.
        MaterialDialog alert = msgUtils.onCreateDialogSingle(getContext(), getResources().getString(R.string.error), getResources().getString(R.string.error_charging_stop_details), getResources().getString(R.string.ok),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().onBackPressed();
                    }
                });

        // The dialog is shown only if the helper returned one.
        if (alert != null) {
            alert.show();
        }

    }

    @Override
    public void failLogin(){
        setLogin();
    }

    @Override
    protected void succesLogin(){
        // Repeats the search with the same criteria once login succeeds.
        new SearchStopTask(getActivity(), this).execute(criteria);
    }

    public List<Stop> getSearchResponse() {
        return searchResponse;
    }

    public StopCriteria getCriteria() {
        return criteria;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }
}

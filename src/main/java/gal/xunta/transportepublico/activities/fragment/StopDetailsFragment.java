/*
 * Shows the scheduling list for a stop, with an optional second stop the user can switch to. Two
 * Stop JSON strings arrive as arguments. stop1 is required and is selected first, and idStop
 * tracks which stop is currently selected. Each selection change, resume, login success or
 * pull-to-refresh runs a GetStopSchedulingTask for idStop. The task calls back successTask, which
 * sorts the entries and binds them with a holder for the selected stop, or failTask, which shows a
 * dismissible error. The header and the favorite star always describe stop1, whose favorite state
 * is read from and written to FavoritesDao under its real id and the type "stop".
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderStopDetailsStopList;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.database.FavoritesDao;
import gal.xunta.transportepublico.integrator.task.GetStopSchedulingTask;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.model.SchedulingInfo;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.utils.DevUtils;

import java.util.Collections;
import java.util.List;

/**
 * The hosting activity must implement IComunicateFragments, because onCreate casts it
 * unconditionally.
 */
public class StopDetailsFragment extends LoginFragment implements ListenerTask<List<SchedulingInfo>>, SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "StopDetailsFragment";

    private IComunicateFragments mCallbacks;

    private FragmentManager supportFragmentManager;

    private LinearLayoutManager mLinearLayoutManager;
    private TextView stopName = null;
    private TextView desc = null;
    private ImageButton btnstop1;

    private Activity activity = null;

    private View view = null;

    private Stop stop1;
    private Stop stop2;
    private Integer idStop;
    private RecyclerTarsocView stopsListView = null;
    private ImageView favoriteIcon = null;
    private Boolean favorite = false;
    private int padding = 30;
    private SwipeRefreshLayout swiperefresh;

    public StopDetailsFragment() {
    }

    /**
     * Returns a new istance of this fragment
     *
     * @param stopsJson
     * @return fragment
     */
    public static StopDetailsFragment newInstance(String...stopsJson) {
        StopDetailsFragment fragment = new StopDetailsFragment();

        Bundle args = new Bundle();
        args.putString ("stopId1", stopsJson[0]);
        args.putString ("stopId2", stopsJson[1]);
        fragment.setArguments(args);
        return fragment;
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
        mCallbacks = (IComunicateFragments) getActivity();
        activity = getActivity();
    }

    public boolean selectedFirst(){
        // Compares int values because == on two Integer objects would compare references rather
        // than ids.
        return idStop.intValue() == stop1.getId().intValue();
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
        view = inflater.inflate(R.layout.fragment_stop_details, container, false);

        // Must run after view is assigned, because initComponents looks up the text views and the
        // button through this.view instead of its parameter.
        initComponents(view);

        String stopJson1 = getArguments().getString ("stopId1", null);
        String stopJson2 = getArguments().getString ("stopId2", null);

        if (stopJson1 != null && !stopJson1.isEmpty()){
            stop1 = new GsonBuilder().create().fromJson(stopJson1, Stop.class);
        }

        if (stopJson2 != null && !stopJson2.isEmpty()) {
            stop2 = new GsonBuilder().create().fromJson(stopJson2, Stop.class);
            // The switch button is shown only when there is a second stop to switch to.
            btnstop1.setVisibility(View.VISIBLE);
        }else {
            btnstop1.setVisibility(View.INVISIBLE);
        }

        // stop1 must have been supplied, since its id is read here without a check.
        idStop = stop1.getId();

        favoriteIcon = (ImageView)view.findViewById(R.id.image_stop_favorite);
        favoriteIcon.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                if (favorite){
                    unmarkStopAsFavorite();
                }else if (!favorite){
                    markStopAsFavorite();
                }
            }
        });
        // The star stays disabled until printInfo has loaded the stored favorite state on resume,
        // so a tap cannot toggle an unknown state.
        favoriteIcon.setEnabled(false);

        btnstop1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                selectStop1();
            }
        });

        /* Send screen view to metrics */
        if (savedInstanceState == null){
            Metrics.sendCurrentScreen(this, "Horarios en tiempo real - Detalle de la parada");
        }

        return view;
    }

    /**
     * The given id counts as the current selection, and selectStop1 then moves to the other stop.
     * With stop1 = 10 and stop2 = 20, selectStop(10) selects 20 and selectStop(20) selects 10.
     * With no stop2, selectStop(10) changes nothing and fetches nothing.
     */
    public void selectStop(Integer id){
        idStop = id;
        selectStop1();
    }

    public void selectStop1(){
        // Toggles the selection: stop1 is chosen whenever another id is selected, otherwise stop2
        // if present. The icon shows which stop is active, and the schedule for the new stop is
        // fetched.
        if (idStop.intValue() != stop1.getId().intValue()) {
            idStop = stop1.getId();
            btnstop1.setImageResource(R.drawable.dirtop);
            new GetStopSchedulingTask(getContext(), this).execute(idStop.toString());
        }else if (stop2 != null){
            idStop = stop2.getId();
            btnstop1.setImageResource(R.drawable.dirbottom);
            new GetStopSchedulingTask(getContext(), this).execute(idStop.toString());
        }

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

    /**
     * Fills the header from stop1 even while stop2 is selected. The description prefers the short
     * address, then the distance in metres with any fraction dropped by intValue, and is hidden
     * when neither is set.
     */
    public void printInfo() {
        favoriteIcon.setEnabled(true);
        String descS = "";
        if (stop1.getAddress() != null){
            desc.setVisibility(View.VISIBLE);
            desc.setText(stop1.getAddress().toStringShort());
        } else if (stop1.getDistance() != null) {
            desc.setVisibility(View.VISIBLE);
            descS = stop1.getDistance().intValue() + " m.";
            desc.setText(descS);
        }else {
            desc.setVisibility(View.GONE);
        }

        if (stop1.getName() != null)
            stopName.setText(stop1.getName());

        if (stop1 != null && stop1.getId() != null){
            // The favorite is looked up by stop1's real id read as an Integer, so a real id that
            // is not numeric throws here. The flag and star follow the stored state on each resume.
            Boolean favoriteExists = FavoritesDao.getInstance().favoriteExists (Integer.valueOf(stop1.getRealId()), "stop");
            if (favoriteExists) {
                this.favorite = favoriteExists;
                if (favoriteIcon != null)
                    favoriteIcon.setImageResource (R.drawable.favorite);
            } else {
                this.favorite = false;
                if (favoriteIcon != null)
                    favoriteIcon.setImageResource (R.drawable.no_favorite);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        printInfo();
        // Skips the fetch when no valid stop id is selected, with -1 treated as none.
        if (idStop != null && idStop != -1)
            new GetStopSchedulingTask(getContext(), this).execute(idStop.toString());
    }
    
    /**
     * Initialize view components
     */
    public void initComponents(View v) {

        stopsListView = (RecyclerTarsocView) v.findViewById(R.id.list_stop_details_bottom);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stopsListView.setLayoutManager(mLinearLayoutManager);

        swiperefresh = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(this);

        desc = (TextView)this.view.findViewById(R.id.desc);
        stopName = (TextView)this.view.findViewById(R.id.stopName);

        btnstop1 = (ImageButton)this.view.findViewById(R.id.btnstop1);

    }

    /**
     * Always stores stop1, matching the star that printInfo shows.
     */
    private void markStopAsFavorite () {
        favorite = true;
        if (favoriteIcon != null)
            favoriteIcon.setImageResource (R.drawable.favorite);

        FavoritesDao.getInstance().insertStop(stop1);
    }

    private void unmarkStopAsFavorite () {
        favorite = false;
        if (favoriteIcon != null)
            favoriteIcon.setImageResource (R.drawable.no_favorite);

        // Deletes by the same real-id key and "stop" type that printInfo uses for its lookup.
        FavoritesDao.getInstance().deleteFavorite(Integer.valueOf(stop1.getRealId()), "stop");
    }

    public FragmentManager getSupportFragmentManager(){
        return supportFragmentManager;
    }

    @Override
    public void successTask (List<SchedulingInfo> scheduling){
        if (scheduling != null && !scheduling.isEmpty()){
            Collections.sort(scheduling);
            stopsListView.setAdapter(new RecyclerAdapter<HolderStopDetailsStopList, SchedulingInfo>(getContext(),scheduling, R.layout.holder_stop_details_list){
                @Override
                public HolderStopDetailsStopList getInstanceHolder(View view){
                    // The stop passed to each holder is chosen when the holder is created, so rows
                    // use whichever stop is selected at that moment.
                    return new HolderStopDetailsStopList(view, getActivity(), idStop.intValue() == stop1.getId().intValue() ? stop1 : stop2);
                }
            });

            // Stops the pull-to-refresh spinner once new data is bound. failTask also stops it, so
            // a refresh never stays spinning.
            if (swiperefresh.isRefreshing())
                swiperefresh.setRefreshing(false);
        } else{
            failTask();
        }
    }

    @Override
    public void failTask (){
        if (swiperefresh.isRefreshing())
            swiperefresh.setRefreshing(false);
        DevUtils msgUtils = new DevUtils();
        MaterialDialog alert = msgUtils.onCreateDialogSingle(getContext(), getResources().getString(R.string.error), getResources().getString(R.string.error_charging_stop_details), getResources().getString(R.string.ok),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Unlike the station list, an error here only closes the dialog and keeps
                        // the screen open.
                        dialog.dismiss();
                    }
                });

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
        // Repeats the schedule fetch for the currently selected stop once login succeeds.
        new GetStopSchedulingTask(getContext(), this).execute(idStop.toString());
    }

    public Stop getStop1() {
        return stop1;
    }

    public Stop getStop2() {
        return stop2;
    }

    @Override
    public void onRefresh () {
        // Pull-to-refresh uses the task's four-argument constructor with false and an empty
        // string, unlike the other fetches. The spinner is cleared later by successTask or
        // failTask.
        new GetStopSchedulingTask (getContext(), this, false, "").execute (idStop.toString());
    }
}

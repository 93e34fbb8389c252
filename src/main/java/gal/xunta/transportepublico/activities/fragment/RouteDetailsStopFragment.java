/*
 * Shows the stops of one journey of a line, marks the stop the user came from and scrolls the list
 * to it. The criteria and that stop arrive as JSON arguments. On resume and on pull-to-refresh a
 * GetLineJourneysTask runs from the criteria's line, direction and journey ids. Its result comes
 * back to successTask, which labels and lists the first journey's stops and then, unless the
 * refresh spinner was showing, fetches the line for its operator name. A failed load shows an
 * error dialog whose button leaves the screen.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderDetailLine;
import gal.xunta.transportepublico.activities.holder.HolderDetailLineType;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.integrator.task.GetLineJourneysTask;
import gal.xunta.transportepublico.integrator.task.GetLineTask;
import gal.xunta.transportepublico.integrator.task.GetLineWithDirectionTask;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchJourneyTask;
import gal.xunta.transportepublico.model.Direction;
import gal.xunta.transportepublico.model.Journey;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.JourneySummary;
import gal.xunta.transportepublico.model.Line;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.utils.DevUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback of both the journey task and the SwipeRefreshLayout.
 */
public class RouteDetailsStopFragment extends LoginFragment implements ListenerTask<List<Journey>>, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FRAGMENTROUTEDETAILSTOP";
    private FragmentManager fragmentManager;
    /**
     * Cast from the hosting activity in onCreate; a host that does not implement
     * IComunicateFragments throws ClassCastException.
     */
    private IComunicateFragments mCallbacks;
    /**
     * Needs line, direction and journey ids for searchJourneysByDate.
     */
    private JourneyCriteria criteria = null;
    private List<Journey> searchResponse = null;
    private List<Stop> stops = null;
    private View view = null;
    private Bundle savedBundle = null;
    private RecyclerTarsocView nearRouteListView = null;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView nameLine = null;
    private TextView namecompany = null;
    private SwipeRefreshLayout swiperefresh;
    /**
     * Stop the user selected, parsed from the "stop" argument; its id picks the row to mark and
     * scroll to.
     */
    private Stop stop;
    private Line line;
    private SimpleDateFormat searchDateFormat, displayHourFormat, displayDateFormat;


    public RouteDetailsStopFragment() {

    }

    /**
     * array[0] is the criteria JSON and array[1] the stop JSON, so fewer than two elements throws
     * ArrayIndexOutOfBoundsException.
     */
    public static RouteDetailsStopFragment newInstance(String... array) {
        RouteDetailsStopFragment fragment = new RouteDetailsStopFragment();
        Bundle args = new Bundle();
        args.putString("JourneyCriteria", array[0]);
        args.putString("stop", array[1]);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbacks = (IComunicateFragments) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_route_details_stop, container, false);
        // initComponents runs first and gives criteria a blank value, which the parse below then
        // replaces.
        initComponents(view);
        fragmentManager = getFragmentManager();
        // Unlike the stop, the criteria is read with JourneyCriteria's own Gson, and a null parse
        // result is not replaced here.
        criteria = JourneyCriteria.getGson().fromJson(getArguments().get("JourneyCriteria").toString(), JourneyCriteria.class);
        Gson gson = new GsonBuilder().create();
        stop = gson.fromJson(getArguments().get("stop").toString(), Stop.class);
        savedBundle = savedInstanceState;
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the journey, so coming back to the screen refreshes the stops.
        if (criteria != null && !criteria.isEmpty()) {
            searchJourneysByDate();
        }
    }

    public void initComponents(View view) {

        // Only sets criteria when none exists yet; the views are bound in the rest of the method.
        if (criteria == null) {
            criteria = new JourneyCriteria();
        }
        nearRouteListView = (RecyclerTarsocView) view.findViewById(R.id.list_route_stops);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nearRouteListView.setLayoutManager(mLinearLayoutManager);
        namecompany = (TextView) view.findViewById(R.id.namecompany);
        nameLine = (TextView) view.findViewById(R.id.nameLine);
        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(this);
    }


    @Override
    public void successTask(List<Journey> response) {
        // Only the first Journey, its first timetable entry and that entry's first journey are
        // used.
        if (response != null && response.size() > 0 && response.get(0).getTimetable() != null && !response.get(0).getTimetable().isEmpty()) {
            this.searchResponse = response;
            // Emptied first, so a timetable without journeys or stops lists none of the last search.
            nearRouteListView.setAdapter(null);
            // The direction of the first timetable entry names the header, so it must be non-null.
            Direction direction = this.searchResponse.get(0).getTimetable().get(0).getDirection();
            nameLine.setText(direction.getName());
            if (this.searchResponse.get(0).getTimetable().get(0).getJourneys() != null && !this.searchResponse.get(0).getTimetable().get(0).getJourneys().isEmpty()) {
                JourneySummary j = this.searchResponse.get(0).getTimetable().get(0).getJourneys().get(0);
                if (j != null && j.getStops() != null && j.getStops().size() > 0) {
                    this.stops = j.getStops();
                    // Stays -1 unless the selected stop is found, and then no scroll is done.
                    int index = -1;

                    if (stops != null) {
                        int i = 0;
                        // First stop INITIAL_STOP, last FINAL_STOP; an inner stop with the
                        // selected id is CURRENT_STOP and the others COMMON_STOP. With 5 stops and
                        // the selected one at position 2: INITIAL, COMMON, CURRENT, COMMON, FINAL,
                        // and index 2.
                        for (Stop s : stops) {
                            HolderDetailLineType type;
                            if (i == 0) {
                                type = HolderDetailLineType.INITIAL_STOP;
                            } else if (i == stops.size() - 1) {
                                type = HolderDetailLineType.FINAL_STOP;
                            } else {
                                if (stop != null && stop.getId() != null && s.getId().intValue() == stop.getId().intValue()) {
                                    type = HolderDetailLineType.CURRENT_STOP;
                                } else {
                                    type = HolderDetailLineType.COMMON_STOP;
                                }
                            }
                            s.setStype(type);
                            // Checked for every position, the ends included, so a selected first
                            // or last stop keeps its end label but still sets the scroll index.
                            if (stop != null && stop.getId() != null && stop.getId().equals(s.getId())) {
                                index = i;
                            }
                            i++;
                        }
                    }
                    RecyclerAdapter adapter = new RecyclerAdapter<HolderDetailLine, Stop>(getContext(), this.stops, R.layout.holder_detail_line) {
                        int pos = -1;
                        @Override
                        public HolderDetailLine getInstanceHolder(View v) {
                            return new HolderDetailLine(v, getActivity());
                        }
                    };
                    nearRouteListView.setAdapter(adapter);
                    if (index >= 0) {
                        // Puts the selected row 20 pixels below the top of the list, so it shows
                        // without manual scrolling.
                        mLinearLayoutManager.scrollToPositionWithOffset(index, 20);
                    }
                }
            }
        } else {
            // Response without timetable data: an empty list replaces the old rows, while stops
            // keeps its last value.
            nearRouteListView.setAdapter(new RecyclerAdapter<HolderDetailLine, Stop>(getContext(), new ArrayList<Stop>(), R.layout.holder_detail_line) {
                int pos = -1;


                @Override
                public HolderDetailLine getInstanceHolder(View v) {
                    return new HolderDetailLine(v, getActivity());
                }
            });
        }
        // Runs after both branches: a pull-to-refresh only stops the spinner, and any other load,
        // empty or not, goes on to fetch the operator name.
        if (swiperefresh.isRefreshing()) {
            swiperefresh.setRefreshing(false);
        } else {
            searchLine();
        }
    }

    @Override
    public void failTask() {
        if (swiperefresh.isRefreshing()) {
            swiperefresh.setRefreshing(false);
        }
        // Stops the spinner first; the dialog's single button calls onBackPressed, so a failed
        // load leaves the screen.
        MaterialDialog dialogs = (new DevUtils()).onCreateDialogSingle(getContext(), getResources().getString(R.string.error), getResources().getString(R.string.error_charging_line_details), getResources().getString(R.string.ok), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getActivity().onBackPressed();
            }
        });
        if (dialogs != null) {
            dialogs.show();
        }
    }

    @Override
    public void failLogin() {
        setLogin();
    }

    @Override
    protected void succesLogin() {
        // Repeats the load as a SearchJourneyTask over the whole criteria rather than the
        // GetLineJourneysTask of searchJourneysByDate; both deliver to successTask.
        new SearchJourneyTask(getActivity(), this).execute(criteria);
    }


    private void searchJourneysByDate() {
        searchJourneysByDate(true);
    }

    /**
     * Reads no date. getLineId, getDirectionId and getJourneyId must all be non-null, or toString
     * throws before the task starts; only onRefresh passes false, choosing the four-argument task
     * with false and an empty string.
     */
    private void searchJourneysByDate(boolean dialog) {
        if (dialog) {
            new GetLineJourneysTask(getActivity(), this).execute(criteria.getLineId().toString(), criteria.getDirectionId().toString(), criteria.getJourneyId().toString());
        } else {
            new GetLineJourneysTask(getActivity(), this, false, "").execute(criteria.getLineId().toString(), criteria.getDirectionId().toString(), criteria.getJourneyId().toString());
        }
    }

    /**
     * A null line or missing operator name hides the operator label; a later success shows it
     * again.
     */
    private void setResultLine(Line line) {
        this.line = line;
        if (line != null && line.getOperator() != null && line.getOperator().getName() != null) {
            namecompany.setText(line.getOperator().getName());
            namecompany.setVisibility(View.VISIBLE);
        } else {
            namecompany.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the task by whether the criteria has a direction; getLineId must be non-null. Both
     * listeners ignore a login failure.
     */
    private void searchLine() {
        if (criteria.getDirectionId()==null){
            new GetLineTask(getContext(), new ListenerTask<Line>() {
                @Override
                public void successTask(Line line) {
                    setResultLine(line);
                }

                @Override
                public void failTask() {
                    namecompany.setVisibility(View.GONE);
                }

                @Override
                public void failLogin() {

                }
            }).execute(criteria.getLineId().toString());
        }else {
            new GetLineWithDirectionTask(getContext(), new ListenerTask<Line>() {
                @Override
                public void successTask(Line line) {
                    setResultLine(line);
                }

                @Override
                public void failTask() {
                    namecompany.setVisibility(View.GONE);
                }

                @Override
                public void failLogin() {

                }
            }).execute(criteria.getLineId().toString(), criteria.getDirectionId().toString());
        }
    }

    /**
     * Null until a response yields stops, and not cleared by a later empty result.
     */
    public List<Stop> getStops(){
        return stops;
    }

    public Line getLine(){
        return line;
    }

    /**
     * The stop parsed from the arguments, not one taken from the loaded journey.
     */
    public Stop getStop(){
        return stop;
    }

    /**
     * Pull-to-refresh reloads the same journey ids without the dialog form of the task.
     */
    @Override
    public void onRefresh() {
        searchJourneysByDate(false);
    }

}

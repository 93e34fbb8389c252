/*
 * Shows the stops of one line journey at a chosen departure time, and lets the user change that
 * time or pull to refresh. The criteria arrive as JSON in the arguments. On resume, on a picked
 * time and on pull-to-refresh, the calendar's time is written into the criteria and a
 * SearchJourneyTask runs with this fragment as its listener. successTask labels the first
 * journey's stops and fills the list. After results with a timetable, the line lookup for the
 * operator name is skipped while the refresh spinner shows; an empty result always runs it. A
 * failed search shows an error dialog whose button leaves the screen.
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
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderDetailLine;
import gal.xunta.transportepublico.activities.holder.HolderDetailLineType;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The three interfaces make this fragment the callback for the journey search, the time picker and
 * the SwipeRefreshLayout at once.
 */
public class RouteDetailsFragment extends LoginFragment implements ListenerTask<List<Journey>>, TimePickerDialog.OnTimeSetListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "NearMeFragment";
    private FragmentManager fragmentManager;
    /**
     * Cast from the hosting activity in onCreate, so a host that does not implement
     * IComunicateFragments throws ClassCastException there.
     */
    private IComunicateFragments mCallbacks;
    /**
     * Parsed from the arguments in onCreateView; every search overwrites its date with the
     * calendar time.
     */
    private JourneyCriteria criteria = null;
    private List<Journey> searchResponse = null;
    private List<Stop> stops = null;
    private View view = null;
    private Bundle savedBundle = null;
    private RecyclerTarsocView nearRouteListView = null;
    private TextView hour = null;
    private DevUtils devUtils = null;
    /**
     * Date and time to search for: now, from initComponents, unless onCreateView replaces it with
     * the parsed criteria date; the picker changes only its time fields.
     */
    private Calendar calendar = null;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView nameLine = null;
    private TextView namecompany = null;
    private SwipeRefreshLayout swiperefresh;
    private Stop stop;
    private Line line;
    /**
     * searchDateFormat writes dates into the criteria and displayHourFormat fills the hour label.
     */
    private SimpleDateFormat searchDateFormat, displayHourFormat, displayDateFormat;


    public RouteDetailsFragment() {

    }

    /**
     * Only array[0] is read, stored as the criteria JSON; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static RouteDetailsFragment newInstance(String... array) {
        RouteDetailsFragment fragment = new RouteDetailsFragment();
        Bundle args = new Bundle();
        args.putString("JourneyCriteria", array[0]);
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
        view = inflater.inflate(R.layout.fragment_route_details, container, false);
        // Must run before the criteria is read, because it creates calendar and searchDateFormat,
        // which the next steps use.
        initComponents(view);
        fragmentManager = getFragmentManager();
        // A missing "JourneyCriteria" argument throws NullPointerException on toString; a null
        // parse result gets a blank criteria below.
        criteria = JourneyCriteria.getGson().fromJson(getArguments().get("JourneyCriteria").toString(), JourneyCriteria.class);
        if (criteria == null) {
            criteria = new JourneyCriteria();
        }
        // With no date the criteria gets the current time; otherwise its date is parsed only down
        // to minutes. DateFormat.parse ignores trailing text, so a string in the longer search
        // format still parses and its seconds are dropped.
        if (criteria.getDate() == null) {
            criteria.setDate(searchDateFormat.format(calendar.getTime()));
        } else {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            calendar = Calendar.getInstance();
            try {
                calendar.setTime(df.parse(criteria.getDate()));
                setHourTextView(calendar, displayHourFormat);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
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
        // Runs on every resume, so returning to the screen repeats the search for the calendar's
        // time.
        if (criteria != null && !criteria.isEmpty()) {
            searchJourneysByDate();
        }
    }

    /**
     * devUtils is kept across calls, but calendar and the formats are rebuilt each time, which
     * resets the searched time to now.
     */
    public void initComponents(View view) {
        namecompany = (TextView) view.findViewById(R.id.namecompany);
        nameLine = (TextView) view.findViewById(R.id.nameLine);
        if (devUtils == null) {
            devUtils = new DevUtils();
        }
        hour = (TextView) view.findViewById(R.id.route_details_hour_field);
        if (hour != null) {
            hour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current local hour and minute in 24-hour mode, not at
                    // the time held in calendar.
                    final Calendar now = Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(RouteDetailsFragment.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                    tpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    tpd.show(getActivity().getFragmentManager(), "route_details_fragment_hour_picker");
                }
            });
        }
        calendar = Calendar.getInstance();
        displayDateFormat = new SimpleDateFormat("dd / MM / yyyy");
        displayHourFormat = new SimpleDateFormat("HH:mm");
        searchDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        setHourTextView(calendar, displayHourFormat);

        nearRouteListView = (RecyclerTarsocView) view.findViewById(R.id.list_route_stops);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nearRouteListView.setLayoutManager(mLinearLayoutManager);

        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(this);
    }


    /**
     * Only the first Journey, its first timetable entry and that entry's first journey are used;
     * the rest of the response is ignored.
     */
    @Override
    public void successTask(List<Journey> response) {
        if (response != null && response.size() > 0 && response.get(0).getTimetable() != null && !response.get(0).getTimetable().isEmpty()) {
            this.searchResponse = response;
            // Emptied first, so a timetable without journeys or stops lists none of the last search.
            nearRouteListView.setAdapter(null);
            // The direction of the first timetable entry names the line header, so it must be
            // non-null here.
            Direction direction = this.searchResponse.get(0).getTimetable().get(0).getDirection();
            nameLine.setText(direction.getName());
            if (this.searchResponse.get(0).getTimetable().get(0).getJourneys() != null && !this.searchResponse.get(0).getTimetable().get(0).getJourneys().isEmpty()) {
                JourneySummary j = this.searchResponse.get(0).getTimetable().get(0).getJourneys().get(0);
                if (j != null && j.getStops() != null && j.getStops().size() > 0) {
                    this.stops = j.getStops();
                    if (stops != null) {
                        // First stop INITIAL_STOP, last FINAL_STOP, every other COMMON_STOP; 4
                        // stops give INITIAL, COMMON, COMMON, FINAL, and a single stop is INITIAL
                        // only because the first test wins.
                        int i = 0;
                        for (Stop s : stops) {
                            HolderDetailLineType type;
                            if (i == 0) {
                                type = HolderDetailLineType.INITIAL_STOP;
                            } else if (i == stops.size() - 1) {
                                type = HolderDetailLineType.FINAL_STOP;
                            } else if (i == Math.abs(stops.size() / 2)) {
                                type = HolderDetailLineType.COMMON_STOP;
                            } else {
                                type = HolderDetailLineType.COMMON_STOP;
                            }
                            s.setStype(type);
                            i++;
                        }
                    }
                    nearRouteListView.setAdapter(new RecyclerAdapter<HolderDetailLine, Stop>(getContext(), this.stops, R.layout.holder_detail_line) {
                        @Override
                        public HolderDetailLine getInstanceHolder(View v) {
                            return new HolderDetailLine(v, getActivity());
                        }
                    });
                }
            }
            // A pull-to-refresh result only stops the spinner; other searches go on to fetch the
            // line's operator name.
            if (swiperefresh.isRefreshing()) {
                swiperefresh.setRefreshing(false);
            } else {
                searchLine();
            }
        } else {
            // No timetable data: an empty list replaces the old rows, while stops and
            // searchResponse keep their last values.
            nearRouteListView.setAdapter(new RecyclerAdapter<HolderDetailLine, Stop>(getContext(), new ArrayList<Stop>(), R.layout.holder_detail_line) {
                @Override
                public HolderDetailLine getInstanceHolder(View v) {
                    return new HolderDetailLine(v, getActivity());
                }
            });
            swiperefresh.setRefreshing(false);
            searchLine();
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
     * listeners ignore a login failure, leaving the operator label as it was.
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

    @Override
    public void failTask() {
        if (swiperefresh.isRefreshing()) {
            swiperefresh.setRefreshing(false);
        }
        // Stops any spinner first, then the dialog's only button calls onBackPressed, so a failed
        // load ends on the previous screen.
        MaterialDialog dialogs = devUtils.onCreateDialogSingle(getContext(), getResources().getString(R.string.error), getResources().getString(R.string.error_charging_line_details), getResources().getString(R.string.ok), new MaterialDialog.SingleButtonCallback() {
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

    /**
     * Repeats the search with the loading dialog, but unlike searchJourneysByDate it sends the
     * criteria date as it stands, without rewriting it from calendar.
     */
    @Override
    protected void succesLogin() {
        new SearchJourneyTask(getActivity(), this).execute(criteria);
    }

    /**
     * Only hour, minute and second change, so the day picked earlier is kept: a calendar on some
     * day at 08:15 and a pick of 17:40:00 gives that same day at 17:40:00, with milliseconds
     * untouched.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.SECOND, second);
        setHourTextView(calendar, displayHourFormat);
        searchJourneysByDate();
    }

    private void searchJourneysByDate() {
        searchJourneysByDate(true);
    }

    /**
     * The calendar is written into the criteria first, so the task always searches for the time
     * the label shows; only onRefresh passes false, choosing the four-argument task with false and
     * an empty string.
     */
    private void searchJourneysByDate(boolean dialog) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        criteria.setDate(dateFormat.format(date));
        if (dialog) {
            new SearchJourneyTask(getActivity(), this).execute(criteria);
        } else {
            new SearchJourneyTask(getActivity(), this, false, "").execute(criteria);
        }
    }


    /**
     * Does nothing if either argument is null; otherwise it rewrites the hour label and drops its
     * focus.
     */
    private void setHourTextView(Calendar calendar, SimpleDateFormat simpleDateFormat) {
        if (calendar != null && simpleDateFormat != null) {
            String dateStr = simpleDateFormat.format(calendar.getTime());
            hour.setText(dateStr);
            hour.clearFocus();
        }
    }

    /**
     * Null until a response yields stops; a later empty result leaves the previous list here.
     */
    public List<Stop> getStops(){
        return stops;
    }

    public Line getLine(){
        return line;
    }

    /**
     * Pull-to-refresh searches again at the same calendar time without the dialog form of the
     * task.
     */
    @Override
    public void onRefresh() {
        searchJourneysByDate(false);
    }
}

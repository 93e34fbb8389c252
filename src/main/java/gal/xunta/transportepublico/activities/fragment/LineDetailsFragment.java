/*
 * Shows the upcoming departures of one line at a chosen time, with a spinner to switch to its
 * other directions and an icon to save the line as a favorite. The factory passes a
 * JourneyCriteria and a Line as JSON. On each resume, SearchJourneyTask fetches journeys for the
 * criteria, and their timetables are flattened into JourneySummary rows. GetLineTask also reloads
 * the line to fill the direction spinner and the operator name. The time picker and the spinner
 * both change the shared criteria and start a new search. A failed login goes through setLogin,
 * and a successful one repeats the search.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderNextBus;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.database.FavoritesDao;
import gal.xunta.transportepublico.integrator.task.GetLineTask;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchJourneyTask;
import gal.xunta.transportepublico.model.Direction;
import gal.xunta.transportepublico.model.Journey;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.JourneySummary;
import gal.xunta.transportepublico.model.Line;
import gal.xunta.transportepublico.model.Timetable;
import gal.xunta.transportepublico.utils.DevUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LineDetailsFragment extends LoginFragment implements ListenerTask<List<Journey>>,
        TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener {

    protected ProgressDialog progressDialog;
    private Activity activity = null;
    private static final String TAG = "LineDetailsFragment";
    private Spinner spinnerOtherLines;
    private ArrayAdapter<String> dataAdapterSpinnerOtherLines;
    private List<String> listDataSpinnerLines = new ArrayList<>();
    /**
     * Maps each direction name shown in the spinner to its id. ListenerGetOtherJourneys fills it
     * and onItemSelected reads it. If two directions share a name, only the id of the later one is
     * kept.
     */
    private HashMap<String, Integer> linesMap = new HashMap<>();
    /**
     * Criteria shared by every search; the date and direction are rewritten in place before each
     * SearchJourneyTask run.
     */
    private JourneyCriteria criteria = null;
    private IComunicateFragments mCallbacks;
    private LocationManager locationManager = null;
    private TextView hour = null;
    private DevUtils devUtils = null;
    /**
     * Time being searched. setHourTextView stores whichever calendar it shows here, so
     * searchJourneysByDate reuses either the picked time or the moment the view was built.
     */
    private Calendar calendar = null;
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat displayHourFormat;
    private SimpleDateFormat searchDateFormat;
    private Bundle savedBundle = null;
    private TextView lineNameTextView;
    private TextView lineCompany;
    private RecyclerTarsocView nextBusesListView = null;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Flattened departures from the last successful search, backing the next-bus list.
     */
    private List<JourneySummary> searchResponse = null;
    private Line line = null;
    private ImageView favoriteIcon = null;
    /**
     * Mirrors the favorite icon state; the icon's click handler toggles based on it.
     */
    private Boolean favorite = false;

    /**
     * vars[0] is the JourneyCriteria JSON and vars[1] the Line JSON; with fewer than two arguments
     * this throws ArrayIndexOutOfBoundsException.
     */
    public static LineDetailsFragment newInstance(String... vars) {
        LineDetailsFragment fragment = new LineDetailsFragment();
        Bundle bun = new Bundle();
        bun.putString("JourneyCriteria", vars[0]);
        bun.putString("line", vars[1]);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement IComunicateFragments.
        mCallbacks = (IComunicateFragments) getActivity();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_details, container, false);
        // initComponents runs before the criteria below are parsed, so the criteria it dates are
        // replaced by the parsed ones. Those get their date in searchJourneysByDate on resume.
        initComponents(view);

        /* query */
        criteria = JourneyCriteria.getGson()
                .fromJson(getArguments().get("JourneyCriteria").toString(), JourneyCriteria.class);
        savedBundle = savedInstanceState;

        return view;
    }

    /*
    * Initializa los componentes de la pantalla
    * */
    public void initComponents(View view) {

        if (devUtils == null)
            devUtils = new DevUtils();

        spinnerOtherLines = (Spinner) view.findViewById(R.id.spinner_line_details_other_journey);
        lineNameTextView = (TextView) view.findViewById(R.id.lineName);
        lineCompany = (TextView) view.findViewById(R.id.lineCompany);

        // Spinner Drop down elements
        dataAdapterSpinnerOtherLines  = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_spinner_item, listDataSpinnerLines);
        dataAdapterSpinnerOtherLines.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOtherLines.setAdapter(dataAdapterSpinnerOtherLines);

        String strOtherJourneys = getResources().getString(R.string.fragment_line_details_other_route);
        spinnerOtherLines.setPrompt(strOtherJourneys);
        spinnerOtherLines.setSelection(dataAdapterSpinnerOtherLines.getCount() - 1);
        spinnerOtherLines.setOnItemSelectedListener(this);

        /*
        * Selector de la hora */
        hour = (TextView) view.findViewById(R.id.line_details_hour_field);
        if (hour != null) {
            hour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar now = Calendar.getInstance();
                    // The picker opens at the current clock time in 24-hour mode, not at the time
                    // last searched; its result arrives in onTimeSet.
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            LineDetailsFragment.this,
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            true
                    );

                    tpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    // The picker is shown through the activity's framework FragmentManager, not
                    // the support one.
                    tpd.show(getActivity().getFragmentManager(), "line_details_hour_field");
                }
            });
        }

        Calendar date = Calendar.getInstance();

        displayDateFormat = new SimpleDateFormat("dd / MM / yyyy");
        displayHourFormat = new SimpleDateFormat("HH:mm");
        // The Z is literal text after the local clock time, so 14:05:30.250 ends in
        // T14:05:30.250Z.
        searchDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        if (criteria == null) {
            criteria = new JourneyCriteria();
        }

        // Overwritten again by searchJourneysByDate before any search runs.
        criteria.setDate(searchDateFormat.format(date.getTime()));
        // This also stores date as the shared calendar, so later searches start from this moment.
        setHourTextView(date, displayHourFormat);

        nextBusesListView = (RecyclerTarsocView) view.findViewById(R.id.list_fragment_line_details_next_buses);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nextBusesListView.setLayoutManager(mLinearLayoutManager);

        String linestring = getArguments().get("line").toString();
        Gson gson = new GsonBuilder().create();
        // This copy is replaced by the one returned from GetLineTask once it arrives, if any.
        line = gson.fromJson(linestring, Line.class);

        /* Nome da linea */
        lineNameTextView.setText(line.getName());

        /* Favoritos, por defecto aparece desactivado */
        favoriteIcon = (ImageView) view.findViewById(R.id.image_line_favorite);
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* Favoritos */
                if (favorite) {
                    unmarkLineAsFavorite();
                }else if (!favorite) {
                    markLineAsFavorite();
                }
            }
        });
        // Stays disabled until a search succeeds. successTask then enables it and shows whether
        // the line is already saved.
        favoriteIcon.setEnabled(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Criteria that report isEmpty skip both the search and the direction lookup, leaving the
        // list and spinner empty.
        if (criteria != null && !criteria.isEmpty()) {
            // Runs on every resume, so returning to the screen refreshes departures at the stored
            // time.
            searchJourneysByDate();
            chargeSpinnerData();
        }
    }

    /*
    * Marcar a ruta como favorita
    * */
    private void markLineAsFavorite(){
        favorite = true;
        if (favoriteIcon != null) {
            favoriteIcon.setImageResource(R.drawable.favorite);
        }

        /* Insertar na base de datos */
        FavoritesDao.getInstance().insertLine(line.getId(), line.getName());
    }

    /*
    * Desmarcar a ruta como favorita
    * */
    private void unmarkLineAsFavorite(){
        favorite = false;
        if (favoriteIcon != null) {
            favoriteIcon.setImageResource(R.drawable.no_favorite);
        }

        /* Borrar de base de datos */
        if (criteria != null) {
            // Deletes by the current line's id with type "line", the same type successTask uses to
            // check whether the line is saved.
            FavoritesDao.getInstance().deleteFavorite(line.getId(), "line");
        }
    }

    @Override
    public void successTask(List<Journey> journeyList) {

        // A null or empty result shows the error dialog. A non-empty result whose timetables hold
        // no departures still installs an empty list and shows no dialog.
        if (journeyList != null && journeyList.size() > 0) {

            /*
            * Obtemos unha lista de JourneySummary */
            searchResponse = new ArrayList<>();
            for (Journey journey : journeyList) {
                if (journey.getTimetable() == null || journey.getTimetable().isEmpty()) {
                    continue;
                }

                for (Timetable tm : journey.getTimetable()) {
                    if (tm.getJourneys() == null || tm.getJourneys().isEmpty()) {
                        continue;
                    }
                    for (JourneySummary jSummary : tm.getJourneys()) {
                        // Each summary is stamped with its journey's line id and, when the
                        // timetable has a direction, its direction id and name. This lets a row
                        // carry them without its parent objects.
                        jSummary.setLineId(journey.getLineId());
                        if (tm.getDirection() != null) {
                            jSummary.setDirectionId(tm.getDirection().getId());
                            jSummary.setNameDirection(tm.getDirection().getName());
                        }
                    }
                    searchResponse.addAll(tm.getJourneys());
                }
            }

            /* Activamos o botón de favoritos e marcámolo
            * se a liña xa está gardada */
            Boolean exists = FavoritesDao.getInstance().favoriteExists(criteria.getLineId(), "line");
            favoriteIcon.setEnabled(true);
            if (exists) {
                favorite = true;
                if (favoriteIcon != null) {
                    favoriteIcon.setImageResource(R.drawable.favorite);
                }
            }

            // A new adapter replaces any earlier one, so a new time or direction replaces the rows
            // shown.
            nextBusesListView.setAdapter(new RecyclerAdapter<HolderNextBus, JourneySummary>(
                    getContext(), searchResponse, R.layout.holder_next_bus) {
                @Override
                public HolderNextBus getInstanceHolder(View view) {

                    return new HolderNextBus(view, LineDetailsFragment.this.getActivity());
                }
            });
        } else {
            failTask();
        }
    }

    @Override
    public void failTask() {
        // The dialog has one OK button that only dismisses it; nothing is retried.
        MaterialDialog md = devUtils.onCreateDialogSingle(getContext(),
                getResources().getString(R.string.error),
                getResources().getString(R.string.error_charging_line_details),
                getResources().getString(R.string.ok),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
        if (md != null) {
            md.show();
        }
    }

    @Override
    public void failLogin() {
        // setLogin is inherited from LoginFragment; after a successful login, succesLogin reruns
        // the journey search.
        setLogin();
    }

    @Override
    protected void succesLogin() {
        // Reuses the criteria as last set, including the date and direction chosen before the
        // login.
        new SearchJourneyTask(getActivity(), this).execute(criteria);
    }

    /***
     * Obter as outras direccións da liña actual
     */
    public void chargeSpinnerData() {
        // The line id is taken from the criteria rather than the Line argument; results arrive in
        // ListenerGetOtherJourneys.
        new GetLineTask(getActivity(), new ListenerGetOtherJourneys())
                .execute(criteria.getLineId().toString());
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // Only hour, minute and second change, so the day and milliseconds stay those of the
        // stored calendar. Picking 14:05 with second 0 searches from 14:05:00 on the same date.
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.SECOND, second);
        setHourTextView(calendar, displayHourFormat);

        searchJourneysByDate();
    }

    private void searchJourneysByDate() {
        // Normally setHourTextView has already stored a calendar during initComponents; a fresh
        // one here means the current time.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // A new formatter on each call, with the same pattern as searchDateFormat.
        criteria.setDate(sdf.format(date));
        new SearchJourneyTask(getActivity(), LineDetailsFragment.this).execute(criteria);
    }

    private void setHourTextView(Calendar calendar, SimpleDateFormat sdf) {

        if (calendar == null || sdf == null) {
            return;
        }
        // Storing the calendar here keeps the shown time and the searched time the same.
        this.calendar = calendar;
        String hora = sdf.format(calendar.getTime());
        hour.setText(hora);
        hour.clearFocus();
    }

    /*
    * Listener cuando se selecciona un item
    * del desplegable de otras rutas
    * */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The prompt text is ignored, so only a real direction name starts a search.
        if (spinnerOtherLines.getSelectedItem() != null && !spinnerOtherLines.getSelectedItem().toString()
                .equals(getResources().getString(R.string.fragment_line_details_other_route))) {

            String rawData = spinnerOtherLines.getSelectedItem().toString();

            if (rawData != null && !rawData.isEmpty()) {
                if (mCallbacks != null) {
                    // The direction id is looked up by name in linesMap; the date and line id stay
                    // as last set.
                    criteria.setDirectionId(linesMap.get(rawData));
                    new SearchJourneyTask(getActivity(), LineDetailsFragment.this).execute(criteria);
                } else {
                    Log.e(TAG, " onClick: mCallbacks is null.");
                }
            }
        }

        /* Cambiamos estilos do texto do spinner */
        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) parent.getChildAt(0)).setTextSize(12f);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Receives the line from GetLineTask. It refills the direction spinner, keeps the returned
     * Line as the current line, and shows or hides the operator name.
     */
    private class ListenerGetOtherJourneys implements ListenerTask<Line> {

        @Override
        public void successTask(Line l) {

            if (l != null && l.getDirections() != null && !l.getDirections().isEmpty()) {

                // Emptied first, as this runs on every resume and would list each direction again.
                dataAdapterSpinnerOtherLines.clear();
                for (Direction direction : l.getDirections()) {
                    dataAdapterSpinnerOtherLines.add(direction.getName());
                    linesMap.put(direction.getName(), direction.getId());
                    // The searched direction is selected, as the spinner would select the first.
                    if (direction.getId() != null && direction.getId().equals(criteria.getDirectionId())) {
                        // getCount() - 1 is the index of the entry just added; passing false
                        // selects it without animation.
                        spinnerOtherLines.setSelection(dataAdapterSpinnerOtherLines.getCount() - 1, false);
                    }
                    dataAdapterSpinnerOtherLines.notifyDataSetChanged();
                }
            } else {
                // A missing line, or one without directions, shows the same error dialog as a
                // failed search, and the spinner keeps its previous entries.
                failTask();
            }

            /* Gardamos a línea */
            if (l != null) {
                line = l;
            }

            /* Nome da empresa */
            if (line != null && line.getOperator() != null && line.getOperator().getName() != null) {
                // The operator label shows only when the line, its operator and the operator name
                // are all present. Otherwise it is hidden. When l is null, the line passed in is
                // kept, so a favorite tap still has its id.
                lineCompany.setText(line.getOperator().getName());
                lineCompany.setVisibility(View.VISIBLE);
            }else{
                lineCompany.setVisibility(View.GONE);
            }
        }

        @Override
        public void failLogin() {

        }

        @Override
        public void failTask() {
            LineDetailsFragment.this.failTask();
        }
    }
}

/*
 * Lists the bus lines matching a LineCriteria, passed as JSON with an optional second title. The
 * criteria are parsed in onCreate, and each resume starts SearchLineTask when a city or an
 * operator is set. The result fills a vertical list of HolderLineList rows, while an empty result
 * shows an error dialog. A failed login goes through setLogin, and a successful one reruns the
 * search.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderLineList;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchLineTask;
import gal.xunta.transportepublico.model.Line;
import gal.xunta.transportepublico.model.LineCriteria;
import gal.xunta.transportepublico.utils.DevUtils;

import java.util.List;

public class LinesListFragment extends LoginFragment
        implements ListenerTask<List<Line>> {

    private static final String TAG = "LinesList";
    private static StopsConcelloList instance;
    private LineCriteria criteria;
    private IComunicateFragments mCallbacks;
    private DevUtils devUtils;
    /**
     * Defaults to an empty string; it is read and changed only through getSecondTitle and
     * setSecondTitle, and this fragment's own code never displays it.
     */
    private String secondTitle = "";
    private RecyclerTarsocView linesListView = null;
    private LinearLayoutManager mLinearLayoutManager;

    public static LinesListFragment newInstance() {
        return new LinesListFragment();
    }

    /**
     * Instancia o fragment con parámetros.
     * vars[0] - LineCriteria serializado
     * vars[1] - segundo título (opcional)
     */
    public static LinesListFragment newInstance(String... vars) {
        LinesListFragment fragment = new LinesListFragment();
        Bundle bun = new Bundle();
        // vars[0] is the LineCriteria JSON that onCreate parses.
        bun.putString("LinesCriteria", vars[0]);
        // A missing second argument stores an empty title, so reading "secondtitle" in onCreate
        // never gets null from this factory.
        if (vars.length >= 2) {
            bun.putString("secondtitle", vars[1]);
        } else {
            bun.putString("secondtitle", "");
        }
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. The host must implement IComunicateFragments
        // or the cast throws. The no-argument factory leaves no criteria, so nothing loads.
        mCallbacks = (IComunicateFragments) getActivity();
        if (getArguments() != null) {
            criteria = LineCriteria.getGson()
                    .fromJson(getArguments().get("LinesCriteria").toString(), LineCriteria.class);

            secondTitle = getArguments().get("secondtitle").toString();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lines_list, container, false);

        initComponents(view);
        // Created after the view but before any resume, so it exists by the time a search can fail
        // into failTask.
        devUtils = new DevUtils();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Searches when at least one of city or operator is set. A criteria with only a city id
        // searches; one with neither leaves the list empty. This runs on every resume, so the list
        // is fetched again on each return to the screen.
        if (criteria != null && (criteria.getCityId() != null || criteria.getOperatorId() != null))
            new SearchLineTask(getActivity(), this).execute(criteria);
    }

    /*
    * Inicializa os compoñentes da vista
    * */
    public void initComponents(View view) {

        /* Listado de liñas */
        linesListView = (RecyclerTarsocView) view.findViewById(R.id.list_view_lines_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linesListView.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    public void successTask(List<Line> lines) {
        if (lines != null && lines.size() > 0) {
            // Each successful result replaces the adapter, dropping the previous rows.
            linesListView.setAdapter(new RecyclerAdapter<HolderLineList, Line>(
                    getContext(), lines, R.layout.holder_lines_list) {
                @Override
                public HolderLineList getInstanceHolder(View view) {
                    return new HolderLineList(view, LinesListFragment.this.getActivity());
                }
            });
        } else {
            // A null or empty result is reported the same way as a failed request.
            failTask();
        }
    }

    @Override
    public void failTask() {
        // The dialog has one OK button that only dismisses it; there is no retry.
        MaterialDialog md = devUtils.onCreateDialogSingle(getContext(),
                getResources().getString(R.string.error),
                getResources().getString(R.string.error_charging_line_list),
                getResources().getString(R.string.ok),
                new MaterialDialog.SingleButtonCallback(){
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
        // setLogin comes from LoginFragment; after a successful login, succesLogin reruns the
        // search.
        setLogin();
    }

    @Override
    protected void succesLogin() {
        // Unlike onResume, this does not check that a city or operator is set.
        new SearchLineTask(getActivity(), this).execute(criteria);
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }
}

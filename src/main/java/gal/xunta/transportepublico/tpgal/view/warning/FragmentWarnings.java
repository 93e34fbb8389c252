/*
 * Shows a list of service warnings that come either from the fragment arguments or, when none were
 * passed, from a download through ViewModelFragmentWarnings. onViewCreated registers the
 * observers, builds an empty adapter, then either fills the adapter from the arguments or shows a
 * progress dialog and starts the download. The success and failure observers close that progress
 * dialog and switch between the list and a no-results panel. The screen title is reapplied on
 * creation, on start and whenever the fragment is unhidden.
 */
package gal.xunta.transportepublico.tpgal.view.warning;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;
import gal.xunta.transportepublico.tpgal.viewmodel.warning.ViewModelFragmentWarnings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentWarnings extends FragmentSuper<ViewModelFragmentWarnings> {

    private RecyclerView recyclerViewWarnings;

    /**
     * Owns the list the rows show; this code replaces its contents in place and then notifies the
     * adapter.
     */
    private AdapterRecyclerViewGeneric<EntityRemoteWarning, ViewHolderFactoryWarning.ViewHolder> adapterWarnings;

    private FrameLayout frameLayoutNoResults;

    public FragmentWarnings() {
        super(ViewModelFragmentWarnings.class, R.layout.tpgal_fragment_warnings);
    }

    /**
     * The list must not be null, since it is copied into an ArrayList so it can be stored as
     * Serializable. Existing arguments are kept and only the "warnings" key is replaced. Call this
     * before the fragment's view is created, because it is read once in onViewCreated.
     */
    public FragmentWarnings setWarnings(List<EntityRemoteWarning> warnings) {

        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        arguments.putSerializable("warnings", new ArrayList<>(warnings));

        setArguments(arguments);

        return this;
    }

    /**
     * Returns the stored list, or a new empty list when there are no arguments or the value is not
     * a List.
     */
    private List<EntityRemoteWarning> getWarnings() {

        if (getArguments() != null) {

            Serializable warnings = getArguments().getSerializable("warnings");

            if (warnings instanceof List) {

                //noinspection unchecked
                return (List<EntityRemoteWarning>) warnings;
            }
        }

        return new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Título
        setTitle();

        // Observar o view model
        observeViewModel();

        // Configurar recycler view
        recyclerViewWarnings = view.findViewById(R.id.recyclerViewWarnings);
        recyclerViewWarnings.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty. The factory takes the language saved at this moment and is
        // told to show the affected lines, and the listener overrides nothing.
        adapterWarnings = new AdapterRecyclerViewGeneric<>(
                new ViewHolderFactoryWarning(RepositoryPreferences.getLanguage(), true),
                new ArrayList<EntityRemoteWarning>(),
                new ViewHolderListener() {});
        recyclerViewWarnings.setAdapter(adapterWarnings);

        // Non hai resultados
        frameLayoutNoResults = view.findViewById(R.id.frameLayoutNoResults);

        List<EntityRemoteWarning> warnings = getWarnings();

        // Se non se pasaron avisos por parametro consultamos os avisos ao servizo
        if (warnings.isEmpty()) {

            showProgressDialog();

            getViewModel().downloadImportantWarnings();
        }
        else {

            // Replaces the adapter's own list contents instead of building a new adapter.
            adapterWarnings.getList().clear();
            adapterWarnings.getList().addAll(warnings);
            adapterWarnings.notifyDataSetChanged();

            recyclerViewWarnings.setVisibility(View.VISIBLE);
            frameLayoutNoResults.setVisibility(View.GONE);
        }
    }

    private void observeViewModel() {

        getViewModel().downloadImportantWarningsSuccess.observe(getViewLifecycleOwner(), new Observer<List<EntityRemoteWarning>>() {

            @Override
            public void onChanged(List<EntityRemoteWarning> entityRemoteWarnings) {

                dismissProgressDialog();

                // A null or empty result both show the no-results panel rather than an empty list.
                if (entityRemoteWarnings != null && entityRemoteWarnings.size() > 0) {

                    adapterWarnings.getList().clear();
                    adapterWarnings.getList().addAll(entityRemoteWarnings);
                    adapterWarnings.notifyDataSetChanged();

                    recyclerViewWarnings.setVisibility(View.VISIBLE);
                    frameLayoutNoResults.setVisibility(View.GONE);
                }
                else {

                    recyclerViewWarnings.setVisibility(View.GONE);
                    frameLayoutNoResults.setVisibility(View.VISIBLE);
                }
            }
        });

        // Failures end the same way as an empty result; the exception itself is not shown.
        getViewModel().downloadImportantWarningsFailure.observe(getViewLifecycleOwner(), new Observer<Exception>() {

            @Override
            public void onChanged(Exception exception) {

                dismissProgressDialog();

                recyclerViewWarnings.setVisibility(View.GONE);
                frameLayoutNoResults.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setTitle() {

        setTitle(R.string.menu_lateral_right_warnings);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Conseguir o lanzamento correcto do título
        getView().post(new Runnable() {

            @Override
            public void run() {

                setTitle();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // The title is only reapplied when the fragment becomes visible, not when it is hidden.
        if (!hidden) {

            getView().post(new Runnable() {

                @Override
                public void run() {

                    setTitle();
                }
            });
        }

        super.onHiddenChanged(hidden);
    }
}

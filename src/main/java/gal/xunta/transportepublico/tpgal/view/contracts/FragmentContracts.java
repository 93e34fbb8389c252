/*
 * Shows the contract list from its view model and switches between a list panel and an error panel
 * with a retry action. On view creation it observes resultGetAllContracts, binds the views, shows
 * a progress dialog and requests the load. Each emission dismisses the dialog and then either
 * shows the error panel for null or renders a fresh adapter. The title is set at creation and
 * posted again on start and whenever the fragment becomes visible.
 */
package gal.xunta.transportepublico.tpgal.view.contracts;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteContract;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;
import gal.xunta.transportepublico.tpgal.viewmodel.contracts.ViewModelFragmentContracts;

import java.util.List;

public class FragmentContracts extends FragmentSuper<ViewModelFragmentContracts> {

    private LinearLayout linearLayoutContracts;
    private RecyclerView recyclerViewContracts;
    private LinearLayout linearLayoutError;

    public FragmentContracts() {
        super(ViewModelFragmentContracts.class, R.layout.tpgal_fragment_contracts);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.tpgal_contracts_title);

        // Contracts
        getViewModel().resultGetAllContracts.observe(getViewLifecycleOwner(), new Observer<List<EntityRemoteContract>>() {
            @Override
            public void onChanged(List<EntityRemoteContract> entityRemoteListContract) {
                // Dismissed for every result, covering both the first load and each retry.
                dismissProgressDialog();

                // Null signals a failed load; an empty list still shows the list panel, just with
                // no rows.
                if (entityRemoteListContract == null) {
                    linearLayoutError.setVisibility(View.VISIBLE);
                    linearLayoutContracts.setVisibility(View.GONE);
                } else {
                    linearLayoutError.setVisibility(View.GONE);
                    // A new adapter is built for each emission, replacing all rows; the anonymous
                    // listener adds no behaviour of its own.
                    linearLayoutContracts.setVisibility(View.VISIBLE);

                    // Render recycler
                    recyclerViewContracts.setAdapter(new AdapterRecyclerViewGeneric<>(
                            new ViewHolderFactoryContract(),
                            entityRemoteListContract,
                            new ViewHolderListener() {
                            }
                    ));
                }
            }
        });

        // The fields are assigned after the observer is registered; this works because LiveData
        // delivers only once the view lifecycle is started, which happens after onViewCreated
        // returns.
        linearLayoutContracts = view.findViewById(R.id.linearLayoutContracts);
        recyclerViewContracts = view.findViewById(R.id.recyclerViewContracts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewContracts.setLayoutManager(linearLayoutManager);

        linearLayoutError = view.findViewById(R.id.linearLayoutError);
        TextView textViewError = view.findViewById(R.id.textViewErrorRetry);
        textViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the initial sequence, and the observer above handles the outcome.
                showProgressDialog();
                getViewModel().getAllContracts();
            }
        });

        // The first load; the dialog stays up until the observer receives a result.
        showProgressDialog();
        getViewModel().getAllContracts();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted to the view's queue so the title is applied after the current start pass;
        // getView() is non-null only while the fragment has a view.
        getView().post(new Runnable() {
            @Override
            public void run() {
                setTitle(R.string.tpgal_contracts_title);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only on becoming visible again, so a hidden fragment never overwrites the title of the
        // one being shown.
        if (!hidden) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setTitle(R.string.tpgal_contracts_title);
                }
            });
        }
        super.onHiddenChanged(hidden);
    }
}

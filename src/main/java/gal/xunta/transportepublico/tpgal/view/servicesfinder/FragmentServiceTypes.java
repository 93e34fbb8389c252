/*
 * Lets the user choose one EntityServiceType from a fixed dropdown list of all its values. The
 * current choice lives in the view model's selectedServiceType and is shown in a TextView.
 * Focusing or clicking that view hides the keyboard and opens the list, and picking an entry
 * stores it and closes the list. clear() resets the choice to EntityServiceType.all, and the host
 * reads it through getSelectedServiceType after onViewCreated.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceType;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.LinearLayoutBounded;
import gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder.ViewModelFragmentServiceTypes;

import java.util.Arrays;
import java.util.List;

public class FragmentServiceTypes extends FragmentSuper<ViewModelFragmentServiceTypes> {

    private TextView textViewTitle;
    private TextView textViewServiceType;
    private RecyclerView recyclerViewAutocomplete;
    private ScrollView scrollViewAutocomplete;

    public FragmentServiceTypes() {
        super(ViewModelFragmentServiceTypes.class, R.layout.tpgal_fragment_service_types);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewTitle = view.findViewById(R.id.textViewTitle);
        textViewServiceType = view.findViewById(R.id.textViewServiceType);
        LinearLayoutBounded linearLayoutBounded = view.findViewById(R.id.linearLayoutAutocomplete);
        recyclerViewAutocomplete = view.findViewById(R.id.recyclerViewAutocomplete);
        scrollViewAutocomplete = view.findViewById(R.id.scrollViewAutocomplete);

        // The label is taken from the view model's current value rather than a fixed default, so
        // it always matches what getSelectedServiceType returns.
        textViewServiceType.setText(getViewModel().selectedServiceType.getTextResourceId());

        textViewServiceType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the list without a soft keyboard; losing focus closes it
                // again.
                if (hasFocus) {
                    hideKeyboard();
                }
                scrollViewAutocomplete.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // Covers taps while the view already has focus, when the focus listener would not fire
        // again.
        textViewServiceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                scrollViewAutocomplete.setVisibility(View.VISIBLE);
            }
        });

        // Caps the dropdown at 150dp; longer lists scroll inside the ScrollView.
        linearLayoutBounded.setMaxHeight(dpToPx(150));
        recyclerViewAutocomplete.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Every enum constant in declaration order; the list never changes, so the adapter is set
        // once here.
        final List<EntityServiceType> serviceTypeList = Arrays.asList(EntityServiceType.values());
        recyclerViewAutocomplete.setAdapter(
                new AdapterRecyclerViewGeneric<>(
                        new ViewHolderFactoryServiceType(),
                        serviceTypeList,
                        new ViewHolderFactoryServiceType.Listener() {
                            @Override
                            public void onServiceTypeSelected(EntityServiceType serviceType) {
                                getViewModel().selectedServiceType = serviceType;

                                textViewServiceType.setText(serviceType.getTextResourceId());

                                scrollViewAutocomplete.setVisibility(View.GONE);
                            }
                        }
                )
        );
    }

    @Override
    public void setTitle(int stringResourceId) {
        textViewTitle.setText(getString(stringResourceId));
    }

    public EntityServiceType getSelectedServiceType() {
        return getViewModel().selectedServiceType;
    }

    public void clear() {
        // all is the value used as the reset default.
        getViewModel().selectedServiceType = EntityServiceType.all;
        textViewServiceType.setText(getViewModel().selectedServiceType.getTextResourceId());
        scrollViewAutocomplete.setVisibility(View.GONE);
    }

    public void setVisibility(int visibility) {
        // The call does nothing when there is no view yet or the view has already been destroyed.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }
}

/*
 * Provides a stop search box with autocomplete. Each edit is sent to the view model, with a
 * spinner shown when the trimmed text has at least three characters. The view model answers
 * through its resultAutocomplete LiveData, and the observer lists the matching stops under group
 * headers sorted by group order, in a height-capped list. Picking a stop stores it as the view
 * model's selectedBusStop and writes its text into the box. The selection and focus listeners
 * detach the text watcher around their own setText calls so those edits start no new search.
 * Parent screens drive and read it through setTitle, setHint, clear, isEmpty and
 * getSelectedBusStop.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopGroup;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityBusStopType;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteBusStop;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewMultipleGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.LinearLayoutBounded;
import gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder.ViewModelFragmentLocationFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentLocationFinder extends FragmentSuper<ViewModelFragmentLocationFinder> {

    private static int MIN_CHARS_AUTOCOMPLETE = 3;

    private TextView textViewTitle;
    private TextView textViewError;
    private EditText editTextLocation;
    private ImageView imageViewWaitIcon;
    private ScrollView scrollViewAutocomplete;
    private RecyclerView recyclerViewAutocomplete;

    /**
     * One RotateAnimation is shared by every edit: a full turn about the icon's centre each
     * second, at constant speed, repeated without end until the observer clears it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private RotateAnimation rotateAnimation = new RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        {
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The spinner starts only when none is running, so typing further characters does not
            // restart it.
            if(imageViewWaitIcon.getAnimation() == null
            && charSequence != null
            && charSequence.toString().trim().length() >= MIN_CHARS_AUTOCOMPLETE) {
                imageViewWaitIcon.startAnimation(rotateAnimation);
                imageViewWaitIcon.setVisibility(View.VISIBLE);
            }
            // Old suggestions are hidden on every edit until the observer delivers the next
            // result.
            scrollViewAutocomplete.setVisibility(View.GONE);
            // The threshold uses the trimmed text, but the untrimmed text is sent. For example, "
            // ab " trims to two characters, so null is sent instead.
            getViewModel().onTextChanged(
                charSequence != null
                && charSequence.toString().trim().length() >= MIN_CHARS_AUTOCOMPLETE
                ? charSequence.toString() : null
            );
        }
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public FragmentLocationFinder() {
        super(ViewModelFragmentLocationFinder.class, R.layout.tpgal_fragment_location_finder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = view.findViewById(R.id.textViewTitle);
        textViewError = view.findViewById(R.id.textViewError);
        editTextLocation = view.findViewById(R.id.editTextLocation);
        imageViewWaitIcon = view.findViewById(R.id.imageViewWaitIcon);
        LinearLayoutBounded linearLayoutAutocomplete = view.findViewById(R.id.linearLayoutAutocomplete);
        recyclerViewAutocomplete = view.findViewById(R.id.recyclerViewAutocomplete);
        scrollViewAutocomplete = view.findViewById(R.id.scrollViewAutocomplete);
        // The suggestion list is capped at 200dp of height.
        linearLayoutAutocomplete.setMaxHeight(dpToPx(200));
        recyclerViewAutocomplete.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This sentinel row is recognised in the selection listener by reference, not by its
        // fields.
        final EntityRemoteBusStop noResults = new EntityRemoteBusStop(-1, getString(R.string.tpgal_services_finder_no_results), EntityBusStopType.no_results, null);
        getViewModel().resultAutocomplete.observe(getViewLifecycleOwner(), new Observer<List<EntityRemoteBusStop>>() {
            @Override
            public void onChanged(List<EntityRemoteBusStop> busStops) {
                imageViewWaitIcon.clearAnimation();
                imageViewWaitIcon.setVisibility(View.GONE);
                List<Object> list = new ArrayList<>();
                if(busStops.size() == 0 && editTextLocation.getText().toString().trim().length() >= MIN_CHARS_AUTOCOMPLETE) {
                    list.add(noResults);
                } else {
                    // Stops whose getGroup() values are equal as map keys share one list, in
                    // arrival order. Groups are then sorted by ascending getOrder(), so orders 2
                    // and 1 give: header 1, its stops, header 2, its stops.
                    Map<EntityBusStopGroup, List<EntityRemoteBusStop>> map = new HashMap<>();
                    for(EntityRemoteBusStop busStop: busStops) {
                        EntityBusStopGroup group = busStop.getGroup();
                        if(map.get(group) == null) {
                            map.put(group, new ArrayList<EntityRemoteBusStop>());
                        }
                        map.get(group).add(busStop);
                    }
                    List<EntityBusStopGroup> groups = new ArrayList<>(map.keySet());
                    Collections.sort(groups, new Comparator<EntityBusStopGroup>() {
                        @Override
                        public int compare(EntityBusStopGroup a, EntityBusStopGroup b) {
                            return a.getOrder() - b.getOrder();
                        }
                    });
                    for(EntityBusStopGroup group: groups) {
                        list.add(group);
                        list.addAll(map.get(group));
                    }
                }
                // A fresh adapter is built for each result. It uses one view holder factory for
                // stops and one for group headers.
                recyclerViewAutocomplete.setAdapter(
                    new AdapterRecyclerViewMultipleGeneric(
                        list,
                        new ViewHolderFactoryBusStop.Listener() {
                            @Override
                            public void onBusStopSelected(EntityRemoteBusStop busStop) {
                                // Picking the sentinel clears the selection, shows the error,
                                // empties the box and leaves the keyboard open.
                                if(busStop != noResults) {
                                    hideKeyboard();
                                }
                                getViewModel().selectedBusStop = busStop == noResults ? null : busStop;
                                textViewError.setVisibility(busStop == noResults ? View.VISIBLE : View.GONE);
                                // The watcher is removed so writing the chosen text does not send
                                // a new query or restart the spinner.
                                editTextLocation.removeTextChangedListener(textWatcher);
                                editTextLocation.setText(busStop == noResults ? null : busStop.getText());
                                editTextLocation.addTextChangedListener(textWatcher);
                                scrollViewAutocomplete.setVisibility(View.GONE);
                            }
                        },
                        new ViewHolderFactoryBusStop(),
                        new ViewHolderFactoryBusStopGroup()
                    )
                );
                scrollViewAutocomplete.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        editTextLocation.addTextChangedListener(textWatcher);
        editTextLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus with no chosen stop empties the box, so typed text never stays as
                // if it were a selection.
                if(!hasFocus && getViewModel().selectedBusStop == null) {
                    editTextLocation.removeTextChangedListener(textWatcher);
                    editTextLocation.setText(null);
                    editTextLocation.addTextChangedListener(textWatcher);
                    scrollViewAutocomplete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setTitle(int stringId) {
        textViewTitle.setText(getString(stringId));
    }

    public void setHint(int stringId) {
        editTextLocation.setHint(getString(stringId));
    }

    public EntityRemoteBusStop getSelectedBusStop() {
        return getViewModel().selectedBusStop;
    }

    /**
     * Here setText runs with the watcher attached, so onTextChanged fires and the view model
     * receives null.
     */
    public void clear() {
        getViewModel().selectedBusStop = null;
        editTextLocation.setText(null);
        scrollViewAutocomplete.setVisibility(View.GONE);
        recyclerViewAutocomplete.setAdapter(null);
    }

    /**
     * Besides answering, this shows or hides the error text, so calling it also acts as visible
     * validation.
     */
    public boolean isEmpty() {
        textViewError.setVisibility(getViewModel().selectedBusStop == null ? View.VISIBLE : View.GONE);
        return getViewModel().selectedBusStop == null;
    }

    public void setSelectedTransferType(EntityTransferType transferType) {
        getViewModel().selectedTransferType = transferType;
    }

}

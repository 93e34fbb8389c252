/*
 * Lets the user pick one operator from suggestions fetched as they type. Once the trimmed input
 * reaches MIN_CHARS_AUTOCOMPLETE characters, the text watcher starts a spinning wait icon and
 * passes the text to the view model; shorter input passes null. The view model's
 * resultAutocomplete list then stops the spinner and fills a bounded, scrollable suggestion list.
 * Picking an entry stores it in the view model's selectedOperator and writes its text into the
 * field with the watcher detached. The host reads the choice through getSelectedOperator, and it
 * must call setTitle, setHint and clear only after onViewCreated, because that is where the views
 * are bound.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteOperator;
import gal.xunta.transportepublico.tpgal.view.common.AdapterRecyclerViewGeneric;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.LinearLayoutBounded;
import gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder.ViewModelFragmentOperatorFinder;

import java.util.ArrayList;
import java.util.List;

public class FragmentOperatorFinder extends FragmentSuper<ViewModelFragmentOperatorFinder> {

    /**
     * Threshold on the trimmed text: "  ab " trims to 2 characters, so the view model gets null,
     * while "abc" is sent as typed.
     */
    private static int MIN_CHARS_AUTOCOMPLETE = 3;

    private TextView textViewTitle;
    private EditText editTextOperator;
    private ImageView imageViewWaitIcon;
    private RecyclerView recyclerViewAutocomplete;
    private ScrollView scrollViewAutocomplete;

    private TextWatcher textWatcher = new TextWatcher() {

        // Full turn about the icon's own centre (0.5 of its width and height).
        private RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        {
            // One turn per second at constant speed, repeating until the observer calls
            // clearAnimation when results arrive.
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The getAnimation() check starts the spinner only when it is not already running, so
            // later keystrokes do not restart it mid-turn.
            if (imageViewWaitIcon.getAnimation() == null && s != null && s.toString().trim().length() >= MIN_CHARS_AUTOCOMPLETE) {
                imageViewWaitIcon.startAnimation(rotateAnimation);
                imageViewWaitIcon.setVisibility(View.VISIBLE);
            }
            // Runs on every change, so text shorter than the threshold still reaches the view
            // model, as null; text that is long enough is sent untrimmed.
            getViewModel().onTextChanged(s != null && s.toString().trim().length() >= MIN_CHARS_AUTOCOMPLETE ? s.toString() : null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public FragmentOperatorFinder() {
        super(ViewModelFragmentOperatorFinder.class, R.layout.tpgal_fragment_operator_finder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewTitle = view.findViewById(R.id.textViewTitle);
        editTextOperator = view.findViewById(R.id.editTextOperator);
        imageViewWaitIcon = view.findViewById(R.id.imageViewWaitIcon);
        LinearLayoutBounded linearLayoutBounded = view.findViewById(R.id.linearLayoutAutocomplete);
        recyclerViewAutocomplete = view.findViewById(R.id.recyclerViewAutocomplete);
        scrollViewAutocomplete = view.findViewById(R.id.scrollViewAutocomplete);

        linearLayoutBounded.setMaxHeight(dpToPx(150));
        recyclerViewAutocomplete.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Placeholder row with id -1 that is shown when there are no matches; it is later matched
        // by reference, not by id or text.
        final EntityRemoteOperator noResults = new EntityRemoteOperator(-1, getString(R.string.tpgal_services_finder_no_results));

        getViewModel().resultAutocomplete.observe(
                getViewLifecycleOwner(),
                new Observer<List<EntityRemoteOperator>>() {
                    @Override
                    public void onChanged(List<EntityRemoteOperator> operatorList) {
                        // Any result, empty or not, ends the wait state.
                        imageViewWaitIcon.clearAnimation();
                        imageViewWaitIcon.setVisibility(View.GONE);

                        if (operatorList.size() == 0 && editTextOperator.getText().toString().trim().length() >= MIN_CHARS_AUTOCOMPLETE) {
                            operatorList = new ArrayList<>();
                            operatorList.add(noResults);
                        }

                        // A new adapter is built for each result list, so the listener below
                        // always compares against this view's noResults instance.
                        recyclerViewAutocomplete.setAdapter(
                                new AdapterRecyclerViewGeneric<>(
                                        new ViewHolderFactoryOperator(),
                                        operatorList,
                                        new ViewHolderFactoryOperator.Listener() {
                                            @Override
                                            public void onOperatorSelected(EntityRemoteOperator selectedOperator) {
                                                // Choosing the placeholder leaves no operator
                                                // selected.
                                                getViewModel().selectedOperator = (selectedOperator == noResults ? null : selectedOperator);

                                                // The watcher is detached so that setText does not
                                                // send the chosen text back to the view model or
                                                // restart the spinner.
                                                editTextOperator.removeTextChangedListener(textWatcher);
                                                editTextOperator.setText((selectedOperator != noResults ? selectedOperator.getText() : null));
                                                editTextOperator.addTextChangedListener(textWatcher);

                                                scrollViewAutocomplete.setVisibility(View.GONE);
                                            }
                                        }
                                )
                        );
                        scrollViewAutocomplete.setVisibility((operatorList.size() > 0 ? View.VISIBLE : View.GONE));
                    }
                }
        );

        editTextOperator.addTextChangedListener(textWatcher);
        editTextOperator.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field without a stored selection discards the typed text; the
                // watcher is detached for the same reason as in onOperatorSelected.
                if (!hasFocus && getViewModel().selectedOperator == null) {
                    editTextOperator.removeTextChangedListener(textWatcher);
                    editTextOperator.setText(null);
                    editTextOperator.addTextChangedListener(textWatcher);

                    scrollViewAutocomplete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setTitle(int stringResourceId) {
        textViewTitle.setText(getString(stringResourceId));
    }

    public void setHint(int stringResourceId) {
        editTextOperator.setHint(getString(stringResourceId));
    }

    public EntityRemoteOperator getSelectedOperator() {
        return getViewModel().selectedOperator;
    }

    /**
     * Here the watcher stays attached, so setText(null) fires onTextChanged and the view model
     * receives null, as it does for any short input.
     */
    public void clear() {
        getViewModel().selectedOperator = null;
        editTextOperator.setText(null);
        scrollViewAutocomplete.setVisibility(View.GONE);
        recyclerViewAutocomplete.setAdapter(null);
    }

    public void setVisibility(int visibility) {
        // getView() is null before the view is created or after it is destroyed; in that case the
        // call does nothing.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }
}

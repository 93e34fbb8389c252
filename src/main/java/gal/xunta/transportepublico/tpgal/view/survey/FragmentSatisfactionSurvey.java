/*
 * Screen for a satisfaction survey about one booking. The caller stores the booking in the
 * arguments through setBooking, and onViewCreated hands it to the view model. The fragment then
 * observes the question list, the all-answered flag, the send result and the loading state. Score
 * taps go from the adapter to scoreSelected, and the send button calls sendSurvey; it is visible
 * only once every question is answered. A successful send shows a confirmation and then leaves the
 * screen through a back press.
 */
package gal.xunta.transportepublico.tpgal.view.survey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntitySurveyQuestion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.viewmodel.survey.ViewModelSatisfactionSurvey;

import java.util.List;

public class FragmentSatisfactionSurvey
        extends FragmentSuper<ViewModelSatisfactionSurvey> {

    private FloatingActionButton fabSendSurvey;
    /**
     * Must be declared before the adapter field, because fields initialize in textual order and
     * the adapter would otherwise receive null. The view model is only looked up when a tap
     * happens.
     */
    private final AdapterSurvey.OnScoreSelectedListener onScoreSelectedListener = new
            AdapterSurvey.OnScoreSelectedListener() {

                @Override
                public void onScoreSelected(EntitySurveyQuestion surveyQuestion, int score) {
                    getViewModel().scoreSelected(surveyQuestion, score);
                }
            };
    private final AdapterSurvey adapterSatisfactionSurvey = new AdapterSurvey(onScoreSelectedListener);

    public FragmentSatisfactionSurvey() {
        super(ViewModelSatisfactionSurvey.class, R.layout.tpgal_fragment_satisfaction_survey);
    }

    /**
     * Reuses any existing argument bundle so that other arguments survive, and returns this so the
     * call can be chained after the constructor. The "booking" key must match the one read in
     * getBooking.
     */
    public FragmentSatisfactionSurvey setBooking(EntityRemoteBooking booking) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("booking", booking);

        setArguments(args);

        return this;
    }

    /**
     * Returns null when there are no arguments or no booking; that null is passed on to the view
     * model unchanged.
     */
    private EntityRemoteBooking getBooking() {
        if (getArguments() != null) {
            return (EntityRemoteBooking) getArguments().getSerializable("booking");
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle();

        initRecyclerViewSatisfactionSurvey(view);

        // Until allQuestionsAnswered emits a value, the button keeps the visibility set in the
        // layout.
        fabSendSurvey = view.findViewById(R.id.fabSendSatisfactionSurvey);
        fabSendSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getViewModel().sendSurvey();
            }
        });

        getViewModel().setBooking(getBooking());

        observeViewModel();
    }

    private void initRecyclerViewSatisfactionSurvey(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerViewSatisfactionSurvey);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapterSatisfactionSurvey);
        // Takes the list out of nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Posting runs the title update after the current main-thread work, so the title is applied
     * again each time the screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setTitle();
                }
            });
        }
    }

    /**
     * Only showing the fragment again restores the title; hiding it does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        setTitle();
                    }
                });
            }
        }
    }

    private void setTitle() {
        setTitle(R.string.tpgal_satisfaction_survey);
    }

    private void observeViewModel() {
        getViewModel().surveyQuestions.observe(getViewLifecycleOwner(), new Observer<List<EntitySurveyQuestion>>() {
            @Override
            public void onChanged(List<EntitySurveyQuestion> entitySurveyQuestions) {
                adapterSatisfactionSurvey.submitList(entitySurveyQuestions);
            }
        });

        getViewModel().allQuestionsAnswered.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean allQuestionsAnswered) {
                // A null value is ignored, so the button keeps its current visibility.
                if (allQuestionsAnswered != null) {
                    fabSendSurvey.setVisibility(allQuestionsAnswered ? View
                            .VISIBLE : View.GONE);
                }
            }
        });

        getViewModel().sendSurveyResult.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // A null result means nothing has been sent yet, so no dialog is shown.
                if (result != null) {
                    if (result) {
                        showSurveySentMessage();
                    } else {
                        showErrorSendingSurvey();
                    }
                }
            }
        });

        getViewModel().loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading != null) {
                    if (loading) {
                        showProgressDialog();
                    } else {
                        dismissProgressDialog();
                    }
                }
            }
        });
    }

    /**
     * Not cancelable, so the user must press accept, which both closes the dialog and leaves the
     * survey screen.
     */
    private void showSurveySentMessage() {
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(R.string.tpgal_satisfaction_survey_sent)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        getActivity().onBackPressed();
                    }
                })
                .create()
                .show();
    }

    /**
     * Only closes the dialog and stays on the survey, where the send button can be pressed again.
     */
    private void showErrorSendingSurvey() {
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(R.string.tpgal_satisfaction_survey_error_sending)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }
}

/*
 * Holds a fixed list of five survey questions in LiveData, swaps in a scored copy of a question
 * whenever a score is picked, and recomputes whether every question has a score. sendSurvey reads
 * the five scores by position and sends them, with the booking id and the current time, to the
 * remote survey repository. setBooking must be called before sendSurvey for the request to carry a
 * booking id.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.survey;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntitySurveyQuestion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.model.entity.remote.survey.EntityRemoteSendSatisfactionSurveyRequest;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteSurvey;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.ArrayList;
import java.util.List;

public class ViewModelSatisfactionSurvey extends ViewModelSuper {
    /**
     * List positions are fixed and are read by index in sendSurvey.
     */
    public MutableLiveData<List<EntitySurveyQuestion>> surveyQuestions = new MutableLiveData<>();
    public MutableLiveData<Boolean> allQuestionsAnswered = new MutableLiveData<>();
    public MutableLiveData<Boolean> sendSurveyResult = new MutableLiveData<>();

    /**
     * True while a send is in progress. Set back to false after either outcome.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * Stays null until setBooking; a send made while it is null carries a null booking id.
     */
    private EntityRemoteBooking booking = null;

    public ViewModelSatisfactionSurvey(Application application) {
        super(application);

        initSurveyQuestions();
    }

    /**
     * The insertion order defines the index-to-score mapping used in sendSurvey's request. The
     * first question is built without a description.
     */
    private void initSurveyQuestions() {
        List<EntitySurveyQuestion> surveyQuestionList = new ArrayList<>();

        surveyQuestionList.add(new EntitySurveyQuestion(R.string.tpgal_satisfaction_survey_general_question));
        surveyQuestionList.add(new EntitySurveyQuestion(R.string.tpgal_satisfaction_survey_puntuality_question, R.string.tpgal_satisfaction_survey_puntuality_description));
        surveyQuestionList.add(new EntitySurveyQuestion(R.string.tpgal_satisfaction_survey_accessibility_question, R.string.tpgal_satisfaction_survey_accessibility_description));
        surveyQuestionList.add(new EntitySurveyQuestion(R.string.tpgal_satisfaction_survey_vehicle_status_question, R.string.tpgal_satisfaction_survey_vehicle_status_description));
        surveyQuestionList.add(new EntitySurveyQuestion(R.string.tpgal_satisfaction_survey_comfort_question, R.string.tpgal_satisfaction_survey_comfort_description));

        surveyQuestions.setValue(surveyQuestionList);
    }

    public void setBooking(EntityRemoteBooking booking) {
        this.booking = booking;
    }

    /**
     * Copies the list and replaces the matched question with a copy carrying the score, so the
     * posted value is a new list. The lookup uses EntitySurveyQuestion equality. If no question
     * matches, nothing is replaced, but allQuestionsAnswered is still posted.
     */
    public void scoreSelected(EntitySurveyQuestion entitySurveyQuestion, int score) {
        List<EntitySurveyQuestion> surveyQuestionList = surveyQuestions.getValue();

        if (surveyQuestionList != null) {
            surveyQuestionList = new ArrayList<>(surveyQuestionList);

            int index = surveyQuestionList.indexOf(entitySurveyQuestion);

            if (index >= 0) {
                EntitySurveyQuestion clonedEntitySurveyQuestion = new EntitySurveyQuestion(surveyQuestionList.get(index), score);

                surveyQuestionList.set(index, clonedEntitySurveyQuestion);

                surveyQuestions.postValue(surveyQuestionList);
            }

            // Computed from the local copy, so it already reflects the new score even though
            // postValue delivers later on the main thread.
            allQuestionsAnswered.postValue(areAllQuestionsAnswered(surveyQuestionList));
        }
    }

    /**
     * Runs only when exactly five questions are present. The scores are passed as they are, so an
     * unanswered question sends null.
     */
    public void sendSurvey() {
        List<EntitySurveyQuestion> surveyQuestionList = surveyQuestions.getValue();

        if ((surveyQuestionList != null) && (surveyQuestionList.size() == 5)) {
            loading.postValue(true);

            async(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The booking id falls back to null when no booking was set. The timestamp
                        // is taken when the background task runs.
                        EntityRemoteSendSatisfactionSurveyRequest request = new EntityRemoteSendSatisfactionSurveyRequest(booking != null ? booking.getBookingId() : null, surveyQuestionList.get(0).getScore(), surveyQuestionList.get(1).getScore(), surveyQuestionList.get(2).getScore(), surveyQuestionList.get(3).getScore(), surveyQuestionList.get(4).getScore(), System.currentTimeMillis());

                        // The stored session token is sent with the prefix "Bearer ".
                        execute(RepositoryRemoteSurvey.getImplementation().sendSatisfactionSurvey("Bearer " + RepositoryPreferences.getSessionToken(), request));

                        sendSurveyResult.postValue(true);
                    } catch (Exception e) {
                        // Any exception, including one from execute, is reported as false.
                        sendSurveyResult.postValue(false);
                    }

                    loading.postValue(false);
                }
            });
        }
    }

    /**
     * Returns true for an empty list, and false as soon as any score is null.
     */
    private boolean areAllQuestionsAnswered(List<EntitySurveyQuestion> surveyQuestionList) {
        for (EntitySurveyQuestion surveyQuestion: surveyQuestionList) {
            if (surveyQuestion.getScore() == null) {
                return false;
            }
        }

        return true;
    }
}

/*
 * RecyclerView adapter that shows survey questions, each with five face icons for scores 1 to 5.
 * ListAdapter compares each submitted list with the previous one through DIFF_CALLBACK and rebinds
 * only the rows that changed. Each row shows the question text and an optional description,
 * highlights the chosen face, and passes taps to the OnScoreSelectedListener given at
 * construction. The adapter keeps no score of its own: a face only appears selected after the
 * owner submits a new list whose question carries that score.
 */
package gal.xunta.transportepublico.tpgal.view.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntitySurveyQuestion;

public class AdapterSurvey
        extends ListAdapter<EntitySurveyQuestion, AdapterSurvey.ViewHolderSurveyQuestion> {

    /**
     * An item is identified by its question resource id, while its contents are compared with
     * equals. Whether a new score causes a rebind therefore depends on how
     * EntitySurveyQuestion.equals treats the score.
     */
    private static final DiffUtil.ItemCallback<EntitySurveyQuestion> DIFF_CALLBACK = new
            DiffUtil.ItemCallback<EntitySurveyQuestion>() {

                @Override
                public boolean areItemsTheSame(@NonNull EntitySurveyQuestion oldSurveyQuestion,
                                               @NonNull EntitySurveyQuestion newSurveyQuestion) {
                    return oldSurveyQuestion.getQuestionResourceId() == newSurveyQuestion
                            .getQuestionResourceId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull EntitySurveyQuestion
                                                          oldSurveyQuestion, @NonNull
                                                          EntitySurveyQuestion newSurveyQuestion) {
                    return oldSurveyQuestion.equals(newSurveyQuestion);
                }
            };

    /**
     * Read by the inner holder class through its enclosing adapter instance on every face tap.
     */
    private final OnScoreSelectedListener listener;

    public AdapterSurvey(OnScoreSelectedListener listener) {
        super(DIFF_CALLBACK);

        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderSurveyQuestion onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params, while leaving it to RecyclerView to add the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .tpgal_view_holder_survey_question, parent, false);

        return new ViewHolderSurveyQuestion(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSurveyQuestion holder, final int position) {
        holder.bind(getItem(position));
    }

    public interface OnScoreSelectedListener {

        void onScoreSelected(EntitySurveyQuestion surveyQuestion, int score);
    }

    /**
     * Non-static so that bind can reach the adapter's listener.
     */
    class ViewHolderSurveyQuestion extends RecyclerView.ViewHolder {

        private TextView textViewQuestion;
        private TextView textViewDescription;
        private ImageView imageViewScore1;
        private ImageView imageViewScore2;
        private ImageView imageViewScore3;
        private ImageView imageViewScore4;
        private ImageView imageViewScore5;

        ViewHolderSurveyQuestion(@NonNull View itemView) {
            super(itemView);

            textViewQuestion = itemView.findViewById(R.id.textViewQuestion);

            textViewDescription = itemView.findViewById(R.id.textViewDescription);

            imageViewScore1 = itemView.findViewById(R.id.imageViewScore1);
            imageViewScore2 = itemView.findViewById(R.id.imageViewScore2);
            imageViewScore3 = itemView.findViewById(R.id.imageViewScore3);
            imageViewScore4 = itemView.findViewById(R.id.imageViewScore4);
            imageViewScore5 = itemView.findViewById(R.id.imageViewScore5);
        }

        /**
         * Every view is set, in both branches, on each bind. Holders are recycled, so a field left
         * unset would show the previous question's state.
         */
        void bind(final EntitySurveyQuestion surveyQuestion) {
            textViewQuestion.setText(surveyQuestion.getQuestionResourceId());

            if (surveyQuestion.getDescriptionResourceId() != null) {
                textViewDescription.setVisibility(View.VISIBLE);

                textViewDescription.setText(surveyQuestion.getDescriptionResourceId());
            } else {
                textViewDescription.setVisibility(View.GONE);
            }

            // A null score means the question is still unanswered. Each test checks for null
            // before unboxing, so a null score shows all five faces plain. For example, a score of
            // 3 selects only the meh face.
            Integer score = surveyQuestion.getScore();

            imageViewScore1.setImageResource(score != null && score == 1 ? R.drawable
                    .tpgal_face_frown_open_selected : R.drawable.tpgal_face_frown_open);
            // Listeners are replaced on each bind, so a tap always reports the question currently
            // bound to this holder.
            imageViewScore1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onScoreSelected(surveyQuestion, 1);
                }
            });
            imageViewScore2.setImageResource(score != null && score == 2 ? R.drawable
                    .tpgal_face_frown_selected : R.drawable.tpgal_face_frown);
            imageViewScore2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onScoreSelected(surveyQuestion, 2);
                }
            });
            imageViewScore3.setImageResource(score != null && score == 3 ? R.drawable
                    .tpgal_face_meh_selected : R.drawable.tpgal_face_meh);
            imageViewScore3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onScoreSelected(surveyQuestion, 3);
                }
            });
            imageViewScore4.setImageResource(score != null && score == 4 ? R.drawable
                    .tpgal_face_smile_selected : R.drawable.tpgal_face_smile);
            imageViewScore4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onScoreSelected(surveyQuestion, 4);
                }
            });
            imageViewScore5.setImageResource(score != null && score == 5 ? R.drawable
                    .tpgal_face_grin_selected : R.drawable.tpgal_face_grin);
            imageViewScore5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onScoreSelected(surveyQuestion, 5);
                }
            });
        }
    }
}

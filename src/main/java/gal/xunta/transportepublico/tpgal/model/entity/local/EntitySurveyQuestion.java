/*
 * A survey question identified by a string resource, with an optional description resource and an
 * optional score. Each starts null when not given. A scored version is built from an existing
 * question through the copy constructor; the question is never changed.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

public class EntitySurveyQuestion
{
    private int questionResourceId;
    private Integer descriptionResourceId = null;
    private Integer score = null;

    public EntitySurveyQuestion(int questionResourceId) {
        this.questionResourceId = questionResourceId;
    }

    public EntitySurveyQuestion(int questionResourceId, Integer descriptionResourceId) {
        this.questionResourceId = questionResourceId;
        this.descriptionResourceId = descriptionResourceId;
    }

    /**
     * Copies both resource ids from question and adds the score, leaving question itself
     * unchanged.
     */
    public EntitySurveyQuestion(EntitySurveyQuestion question, int score) {
        this.questionResourceId = question.questionResourceId;
        this.descriptionResourceId = question.descriptionResourceId;
        this.score = score;
    }

    public int getQuestionResourceId() {
        return questionResourceId;
    }

    public Integer getDescriptionResourceId() {
        return descriptionResourceId;
    }

    public Integer getScore() {
        return score;
    }

    /**
     * Two questions are equal only when the question id, description id and score all match, with
     * null matching only null. A scored copy is therefore never equal to its unscored source.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof EntitySurveyQuestion) {
            EntitySurveyQuestion question = (EntitySurveyQuestion)object;

            return question.questionResourceId == questionResourceId
                    && (question.descriptionResourceId == null ? descriptionResourceId == null : question.descriptionResourceId.equals(descriptionResourceId))
                    && (question.score == null ? score == null : question.score.equals(score));
        } else {
            return false;
        }
    }
}

/*
 * Holds one option as public fields with getters only, several of them aliases of one field.
 * QuestionsAdapter.optionsOf keeps the options whose question_idFk equals a question's
 * question_id.
 */
package test.andrew.wow;

/**
 * One answer option of a multi-option question (sync data.question_options[]); question_idFk is
 * the question_id of the question it belongs to.
 */
public class QuestionOption {

    public int question_option_id;
    public int question_idFk;
    public String question_option_title;
    public String question_option_quantity;

    public QuestionOption() {
    }

    public int getQuestionOptionId() {
        return question_option_id;
    }

    public int getId() {
        return question_option_id;
    }

    public int getQuestionIdFk() {
        return question_idFk;
    }

    /**
     * Returns question_idFk, the owning question's id, not this option's own id, which getId
     * returns.
     */
    public int getQuestionId() {
        return question_idFk;
    }

    public String getQuestionOptionTitle() {
        return question_option_title;
    }

    public String getTitle() {
        return question_option_title;
    }

    public String getName() {
        return question_option_title;
    }

    public String getQuestionOptionQuantity() {
        return question_option_quantity;
    }

    public String getQuantity() {
        return question_option_quantity;
    }
}

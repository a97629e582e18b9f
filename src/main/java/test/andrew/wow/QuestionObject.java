/*
 * Carries one question as plain public fields named after the reply's keys, with camel-case
 * getters over them. Only question_id, question_text, service_id and question_type also have
 * setters; the other fields are set by direct field access. Several getters are aliases of one
 * field, and getTitle falls back to the question text.
 */
package test.andrew.wow;

/**
 * One question of the sync reply (data.questions[]). service_id is the service (form) the question
 * belongs to. question_type is the kind of answer the question takes. The flag fields
 * (options, dropdown, textbox, is_option_answer, ...) hold the "yes" text when set.
 */
public class QuestionObject {

    /**
     * The key that QuestionsAdapter.optionsOf compares with QuestionOption.question_idFk to
     * collect this question's options; an id that is never set stays 0.
     */
    public int question_id;
    public String question_text;
    public String service_id;
    public String question_type;
    public String description;
    public String placeholder;
    public String title;
    public String options;
    public String dropdown;
    public String dropdown2;
    public String dropdown3;
    public String textbox;
    public String is_option_answer;
    public String is_text_answer;
    public int option_id;
    public String type_id;
    public String sub_quantity_id;
    public String action;
    public String pts_idFk;
    /**
     * An int, unlike the text flags above; 0 until set.
     */
    public int is_active;

    /**
     * Leaves every field at its Java default: 0 for the ints and null for the strings.
     */
    public QuestionObject() {
    }

    public int getQuestionId() {
        return question_id;
    }

    public void setQuestionId(int questionId) {
        this.question_id = questionId;
    }

    /**
     * Returns the same value as getQuestionId.
     */
    public int getId() {
        return question_id;
    }

    public String getQuestionText() {
        return question_text;
    }

    public void setQuestionText(String questionText) {
        this.question_text = questionText;
    }

    /**
     * Alias of getQuestionText; getQuestion below is a third name for the same field.
     */
    public String getQuestionName() {
        return question_text;
    }

    public String getQuestion() {
        return question_text;
    }

    public String getServiceId() {
        return service_id;
    }

    public void setServiceId(String serviceId) {
        this.service_id = serviceId;
    }

    public String getQuestionType() {
        return question_type;
    }

    public void setQuestionType(String questionType) {
        this.question_type = questionType;
    }

    public String getDescription() {
        return description;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Only a null title falls back. With title null and question_text "Is the shop open?" this
     * returns "Is the shop open?", but an empty title is returned as the empty string.
     */
    public String getTitle() {
        return title != null ? title : question_text;
    }

    public String getOptions() {
        return options;
    }

    public String getDropdown() {
        return dropdown;
    }

    public String getDropdown2() {
        return dropdown2;
    }

    public String getDropdown3() {
        return dropdown3;
    }

    public String getTextbox() {
        return textbox;
    }

    public String getIsOptionAnswer() {
        return is_option_answer;
    }

    public String getIsTextAnswer() {
        return is_text_answer;
    }

    public int getOptionId() {
        return option_id;
    }

    public String getTypeId() {
        return type_id;
    }

    public String getSubQuantityId() {
        return sub_quantity_id;
    }

    public String getAction() {
        return action;
    }

    public String getPtsIdFk() {
        return pts_idFk;
    }

    public int getIsActive() {
        return is_active;
    }
}

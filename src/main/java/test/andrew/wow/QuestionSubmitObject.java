/*
 * Collects one question's answer as public fields with getter and setter pairs. Each alias pair
 * reads and writes the same field as its main pair, so a value set through one name is seen
 * through the other.
 */
package test.andrew.wow;

import java.util.ArrayList;

/**
 * The answer a form collects for one question. given_answer is the answer text (the screens call it
 * answer or givenAnswer), position the question's index (also called index), options the options
 * picked for a multi-option question (also called selectedOptions), hint the question's description
 * that marks it as an option question.
 */
public class QuestionSubmitObject {

    public int question_id;
    /**
     * Starts as an empty string rather than null, so an unanswered question reads as "" until a
     * setter stores something else.
     */
    public String given_answer = "";
    public String question_text;
    /**
     * Shared by getPosition/setPosition and getIndex/setIndex; 0 until set.
     */
    public int position;
    public String hint;
    /**
     * Starts as an empty list. setOptions and setSelectedOptions store the caller's list itself,
     * so later changes the caller makes to that list show here, and whichever setter runs last
     * wins.
     */
    public ArrayList<SpinnerItem> options = new ArrayList<>();
    /**
     * Unlike the other fields it has no alias; 0 until set.
     */
    public int questionSubCatTypeId;

    public QuestionSubmitObject() {
    }

    public int getQuestionId() {
        return question_id;
    }

    public void setQuestionId(int questionId) {
        this.question_id = questionId;
    }

    public String getGivenAnswer() {
        return given_answer;
    }

    public void setGivenAnswer(String givenAnswer) {
        this.given_answer = givenAnswer;
    }

    public String getAnswer() {
        return given_answer;
    }

    public void setAnswer(String answer) {
        this.given_answer = answer;
    }

    public String getQuestionText() {
        return question_text;
    }

    public void setQuestionText(String questionText) {
        this.question_text = questionText;
    }

    public String getQuestionName() {
        return question_text;
    }

    public void setQuestionName(String questionName) {
        this.question_text = questionName;
    }

    public String getQuestion() {
        return question_text;
    }

    public void setQuestion(String question) {
        this.question_text = question;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return position;
    }

    public void setIndex(int index) {
        this.position = index;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public ArrayList<SpinnerItem> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SpinnerItem> options) {
        this.options = options;
    }

    public ArrayList<SpinnerItem> getSelectedOptions() {
        return options;
    }

    public void setSelectedOptions(ArrayList<SpinnerItem> selectedOptions) {
        this.options = selectedOptions;
    }

    public int getQuestionSubCatTypeId() {
        return questionSubCatTypeId;
    }

    public void setQuestionSubCatTypeId(int questionSubCatTypeId) {
        this.questionSubCatTypeId = questionSubCatTypeId;
    }
}

package test.andrew.wow;

/**
 * The answer given to one question of a form.
 */
public class QuestionAnswer {

    public String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

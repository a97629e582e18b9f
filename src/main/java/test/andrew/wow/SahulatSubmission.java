package test.andrew.wow;

/**
 * The answer to one Sahulat Bazaar question. A question takes typed text when isTextAnswer is the
 * "yes" text, or one of its options when isOptionAnswer is; the chosen option's title goes in
 * selectedOption and its id in optionId.
 */
public class SahulatSubmission {

    public int position;
    public int questionId;
    public int serviceId;
    public String questionType;
    public String questionText = "";
    public String isTextAnswer = "";
    public String isOptionAnswer = "";
    public String answer = "";
    public String selectedOption = "";
    public int optionId;
}

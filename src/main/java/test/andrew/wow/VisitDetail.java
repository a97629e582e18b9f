package test.andrew.wow;

/**
 * One stored answer of a tiger's visit (resolver sync, list "visits_details"): which question of
 * which place, the option picked, its remarks and the free response.
 */
public class VisitDetail {

    public int question_id;
    public int place_id;
    public int option_id;
    public String option_name;
    public String remarks;
    public String response;

    public int getQuestionId() {
        return question_id;
    }

    public void setQuestionId(int question_id) {
        this.question_id = question_id;
    }

    public int getPlaceId() {
        return place_id;
    }

    public void setPlaceId(int place_id) {
        this.place_id = place_id;
    }

    public int getOptionId() {
        return option_id;
    }

    public void setOptionId(int option_id) {
        this.option_id = option_id;
    }

    public String getOptionName() {
        return option_name;
    }

    public void setOptionName(String option_name) {
        this.option_name = option_name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}

package test.andrew.wow;

import java.util.ArrayList;

/**
 * One price-control question row and its answer. dropdown, dropdown2, dropdown3 and textbox hold
 * the "yes" text when the row shows that input. The options picked in the first dropdown are in
 * selectedOptions; the second dropdown gives quantityUnit and the third subQuantity /
 * subQuantityId. remarks is the typed text; remarksLabel (the placeholder) titles it.
 */
public class PriceControlItem {

    private int itemIndex;
    private int questionId;
    private int placeTypeId;
    private int formId;
    private int typeId;
    private int optionId;
    private int subQuantityId;
    private String questionText = "";
    private String questionType = "";
    private String title = "";
    private String placeholder = "";
    private String checkStatus = "";
    private String answerText = "";
    private String answer = "";
    private String response = "";
    private String remarks = "";
    private String optionTitle = "";
    private String dropdown = "";
    private String dropdown2 = "";
    private String dropdown3 = "";
    private String textbox = "";
    private String action = "";
    private String actionFlag = "";
    private String quantityUnit = "";
    private String subQuantity = "";
    private ArrayList<SpinnerItem> selectedOptions = new ArrayList<>();

    public int getItemIndex() { return itemIndex; }
    public void setItemIndex(int itemIndex) { this.itemIndex = itemIndex; }

    public int getQuestionId() { return questionId; }
    public void setQuestionId(int questionId) { this.questionId = questionId; }

    public int getPlaceTypeId() { return placeTypeId; }
    public void setPlaceTypeId(int placeTypeId) { this.placeTypeId = placeTypeId; }

    public int getFormId() { return formId; }
    public void setFormId(int formId) { this.formId = formId; }

    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    /** The question's type id as the sync data sends it (numeric text; empty means none). */
    public void setTypeId(String typeId) { this.typeId = typeId == null || typeId.isEmpty() ? 0 : Integer.parseInt(typeId); }

    public int getOptionId() { return optionId; }
    public void setOptionId(int optionId) { this.optionId = optionId; }

    public int getSubQuantityId() { return subQuantityId; }
    public void setSubQuantityId(int subQuantityId) { this.subQuantityId = subQuantityId; }
    /** The sub-quantity question id as the sync data sends it (numeric text; empty means none). */
    public void setSubQuantityId(String subQuantityId) { this.subQuantityId = subQuantityId == null || subQuantityId.isEmpty() ? 0 : Integer.parseInt(subQuantityId); }

    public String getQuestionText() { return questionText; }
    public void setQuestionText(String questionText) { this.questionText = questionText; }

    public String getQuestionType() { return questionType; }
    public void setQuestionType(String questionType) { this.questionType = questionType; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPlaceholder() { return placeholder; }
    public void setPlaceholder(String placeholder) { this.placeholder = placeholder; }

    /** The label of the remarks field: the placeholder; empty when the row takes no remarks. */
    public String getRemarksLabel() { return placeholder == null ? "" : placeholder; }

    public String getCheckStatus() { return checkStatus; }
    public void setCheckStatus(String checkStatus) { this.checkStatus = checkStatus; }

    public String getAnswerText() { return answerText; }
    public void setAnswerText(String answerText) { this.answerText = answerText; }

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }

    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public String getOptionTitle() { return optionTitle; }
    public void setOptionTitle(String optionTitle) { this.optionTitle = optionTitle; }

    public String getDropdown() { return dropdown; }
    public void setDropdown(String dropdown) { this.dropdown = dropdown; }

    public String getDropdown2() { return dropdown2; }
    public void setDropdown2(String dropdown2) { this.dropdown2 = dropdown2; }

    public String getDropdown3() { return dropdown3; }
    public void setDropdown3(String dropdown3) { this.dropdown3 = dropdown3; }

    public String getTextbox() { return textbox; }
    public void setTextbox(String textbox) { this.textbox = textbox; }

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }

    public String getActionFlag() { return actionFlag; }
    public void setActionFlag(String actionFlag) { this.actionFlag = actionFlag; }

    public String getQuantityUnit() { return quantityUnit; }
    public void setQuantityUnit(String quantityUnit) { this.quantityUnit = quantityUnit; }

    public String getSubQuantity() { return subQuantity; }
    public void setSubQuantity(String subQuantity) { this.subQuantity = subQuantity; }

    public ArrayList<SpinnerItem> getSelectedOptions() { return selectedOptions; }
    public void setSelectedOptions(ArrayList<SpinnerItem> selectedOptions) { this.selectedOptions = selectedOptions; }

    /** The same list as selectedOptions, under the name the resolver screen uses. */
    public ArrayList<SpinnerItem> getSelectedItems() { return selectedOptions; }
    public void setSelectedItems(ArrayList<SpinnerItem> selectedItems) { this.selectedOptions = selectedItems; }
}

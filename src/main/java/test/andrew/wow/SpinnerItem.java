package test.andrew.wow;

/**
 * One row of a pick list (SelectionDialogFragment). {@link #name} is the text shown, {@link #id}
 * the server id of the picked thing (as text), {@link #index} the row's position in its list.
 * The screens name these differently; the extra accessors below are those names:
 * title/text/label = name, value/itemId = id, position = index. The int {@link #getId()} /
 * {@link #setId(int)} pair is the position BaseFragment's pickers pass as the initial selection.
 */
public class SpinnerItem {

    public String name;
    public String id;
    public int index;
    public String typeId;
    public String parentId;
    public String title2;
    public String title3;
    public int optionId;

    public SpinnerItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getText() {
        return name;
    }

    public void setText(String text) {
        this.name = text;
    }

    public String getLabel() {
        return name;
    }

    public void setLabel(String label) {
        this.name = label;
    }

    public String getValue() {
        return id;
    }

    public void setValue(String value) {
        this.id = value;
    }

    public String getItemId() {
        return id;
    }

    public void setItemId(String itemId) {
        this.id = itemId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The row position; BaseFragment's pickers use it as the id of the chosen row. */
    public int getId() {
        return index;
    }

    /** Sets the row position, and the id text too until a server id is set. */
    public void setId(int position) {
        this.index = position;
        this.id = String.valueOf(position);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPosition() {
        return index;
    }

    public void setPosition(int position) {
        this.index = position;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTitle3() {
        return title3;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    @Override
    public String toString() {
        return name;
    }
}

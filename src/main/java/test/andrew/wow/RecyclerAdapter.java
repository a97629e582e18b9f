package test.andrew.wow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter that keeps a set of selected positions. Every change redraws the list, so
 * rows can show their state through isSelected.
 */
public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ArrayList<Integer> selectedPositions = new ArrayList<>();

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Toggles the row: a selected row is unselected, any other row is selected.
     */
    public void selectItem(int position) {
        if (isSelected(position)) {
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
    }

    /**
     * Selects the row; an already selected row stays selected.
     */
    public void selectPosition(int position) {
        if (!isSelected(position)) {
            selectedPositions.add(position);
            notifyItemChanged(position);
        }
    }

    public void setSelectedPositions(List<Integer> positions) {
        selectedPositions.clear();
        for (Integer position : positions) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * The selected positions in list order.
     */
    public List<Integer> getSelectedPositions() {
        ArrayList<Integer> positions = new ArrayList<>(selectedPositions);
        Collections.sort(positions);
        return positions;
    }
}

/*
 * Shows a list of SpinnerItem rows in an AlertDialog and reports the user's choice to a
 * SelectionListener, tagged with the caller's key. Callers build it with one of the argument
 * constructors and may call setInitialPosition, setSelectedIndices or setSearchEnabled before it
 * is shown. onCreateDialog reads those fields once, when it builds the view. With singleSelect
 * true, a FilterableAdapter returns a tapped row at once, and the rows can be narrowed by a name
 * search into filteredList. With singleSelect false, a MultiSelectAdapter tracks checked rows and
 * a select-all toggle, and the update button returns them together; every successful report then
 * dismisses the dialog.
 */
package test.andrew.wow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.valletia.covid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint check is off because all state comes in through constructors with arguments; the
 * no-argument constructor is only for the system, which cannot hand that state back.
 */
@SuppressLint("ValidFragment")
public class SelectionDialogFragment extends BaseDialog {

    public String title, subtitle, note, label;
    public ArrayList<SpinnerItem> items;
    public boolean singleSelect;
    public SelectionListener listener;
    /**
     * Used to inflate the layout, build the layout manager and adapters, and read strings; only
     * the argument constructors set it.
     */
    public Context context;
    /**
     * Passed back unchanged with every listener call, which lets one listener tell several dialogs
     * apart.
     */
    public String key;
    /**
     * Starts as an empty list, so the size checks in onCreateDialog work when setSelectedIndices
     * is never called.
     */
    public ArrayList<Integer> selectedIndices = new ArrayList<>();
    public FilterableAdapter filteredAdapter;
    public MultiSelectAdapter multiAdapter;
    /**
     * Tells which action the select-all label offers next; true means the label currently reads
     * unselect-all.
     */
    public boolean allSelected = false;
    /**
     * NO_POSITION (-1) means nothing is picked yet; the update button handler shows a toast
     * instead of reporting in that state.
     */
    public int selectedPosition = RecyclerView.NO_POSITION, initialPosition = RecyclerView.NO_POSITION;
    public boolean searchEnabled = false;
    /**
     * Holds search hits. While it is empty, the click handlers index positions into items; once it
     * has hits, they index into this list.
     */
    public ArrayList<SpinnerItem> filteredList = new ArrayList<>();

    public SelectionDialogFragment(Context context,
                                   String title,
                                   String key,
                                   String subtitle,
                                   String note,
                                   boolean singleSelect,
                                   ArrayList<SpinnerItem> items,
                                   SelectionListener listener,
                                   String label) {
        this.context = context;
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
        this.singleSelect = singleSelect;
        this.items = items;
        this.listener = listener;
        this.label = label;
    }

    /**
     * Used by the system alone, when it recreates a shown list (rotation, process restart). The
     * items and the listener are gone then, so onCreate closes the list.
     */
    public SelectionDialogFragment() {
    }

    public SelectionDialogFragment(Context context,
                                   String title,
                                   String key,
                                   String subtitle,
                                   String note,
                                   boolean singleSelect,
                                   ArrayList<SpinnerItem> items,
                                   SelectionListener listener,
                                   boolean searchEnabled, String label) {
        this.context = context;
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
        this.singleSelect = singleSelect;
        this.items = items;
        this.listener = listener;
        this.searchEnabled = searchEnabled;
        this.label = label;
    }

    /**
     * Stores the caller's list itself, not a copy. It only preselects rows in the branch where
     * singleSelect is false.
     */
    public void setSelectedIndices(ArrayList<Integer> selectedIndices) {
        this.selectedIndices = selectedIndices;
    }

    /**
     * Sets both fields. initialPosition drives the highlight handed to the adapter, and
     * selectedPosition lets a preselected row pass the NO_POSITION check in the update handler.
     */
    public void setInitialPosition(int position) {
        initialPosition = position;
        selectedPosition = initialPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning off dialog display before dismissing keeps the fragment from building a dialog
        // with no items or listener behind it.
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder takes its theme context from getHostContext(), while the view and adapters
        // below use the context field.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext(),R.style.AppCompatAlertDialogStyle);
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_spinner, null);
        final RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        final TextView selectAll = v.findViewById(R.id.tvSelectAll);
        TextView btnUpdate = v.findViewById(R.id.tvUpdate);
        TextView title_tv = v.findViewById(R.id.tvTitle);
        final TextInputLayout tilSearch = v.findViewById(R.id.tilSearch);
        final EditText etSearch = v.findViewById(R.id.etSearch);
        title_tv.setText(title);
        // Hidden by default; only the singleSelect == false branch shows it.
        btnUpdate.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // When items is null, no adapter, layout manager or click handler is attached, so the
        // dialog shows only the title and hidden controls.
        if (items != null) {
            // When singleSelect is true, one row is picked and returned at once. When false, the
            // branch below collects several rows behind an update button.
            if (singleSelect) {
                selectAll.setVisibility(View.GONE);
                // Picking an item returns it right away and closes the dialog
                filteredAdapter = new FilterableAdapter(context, items, new FilterableAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The highlight is updated and refreshed before the listener call, and the
                        // dialog is dismissed right after it.
                        filteredAdapter.setSelectedPosition(position);
                        filteredAdapter.refresh();
                        selectedPosition = position;
                        // Example: after a search narrows the items to [Banana, Mango], a tap on
                        // position 1 reports Mango from filteredList rather than the item at index
                        // 1 of items.
                        if(filteredList.size() == 0){
                            listener.onItemSelected(key,items.get(selectedPosition));
                        }else{
                            listener.onItemSelected(key, filteredList.get(selectedPosition));
                        }

                        getDialog().dismiss();
                    }
                }, label);
                recyclerView.setAdapter(filteredAdapter);
                // Passes NO_POSITION unless setInitialPosition was called first.
                filteredAdapter.setSelectedPosition(initialPosition);
                if(searchEnabled){
                    // A fresh list means no hits are carried over from earlier, so clicks index
                    // into items until text is typed.
                    filteredList = new ArrayList<>();
                    tilSearch.setVisibility(View.VISIBLE);
                    etSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Locks on the TextWatcher instance itself, not on the fragment.
                            synchronized (this){
                                // Matching is a case-insensitive substring test on getName().
                                // Example: "AN" against Banana, Apple and Mango keeps Banana and
                                // Mango, in their original order.
                                if(editable.toString().length() > 0){
                                    filteredList.clear();
                                    for(SpinnerItem item : items){
                                        if(item.getName().toLowerCase().contains(editable.toString().toLowerCase())){
                                            filteredList.add(item);
                                        }
                                    }
                                    filteredAdapter.updateItems(filteredList);
                                }else{
                                    // Clearing the text empties the hits and restores the full
                                    // list, so positions again refer to items.
                                    filteredList.clear();
                                    filteredAdapter.updateItems(items);
                                }
                            }
                        }
                    });
                }else{
                    tilSearch.setVisibility(View.GONE);
                }
                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedPosition == RecyclerView.NO_POSITION) {
                            Toast.makeText(context, context.getResources().getString(R.string.please_select_option), Toast.LENGTH_LONG).show();
                        } else {
                            // Indexes filteredList only when search is on and it holds hits;
                            // otherwise it indexes items.
                            if(searchEnabled){
                                if(filteredList.size() != 0){
                                    listener.onItemSelected(key, filteredList.get(selectedPosition));
                                }else{
                                    listener.onItemSelected(key, items.get(selectedPosition));
                                }

                            }else{
                                listener.onItemSelected(key, items.get(selectedPosition));
                            }
                            getDialog().dismiss();
                        }
                    }
                });
            } else {
                // Multi-select mode: the update button and select-all are shown, and search is
                // hidden even if searchEnabled is set.
                btnUpdate.setVisibility(View.VISIBLE);
                selectAll.setVisibility(View.VISIBLE);
                tilSearch.setVisibility(View.GONE);
                multiAdapter = new MultiSelectAdapter(context, items, new MultiSelectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        multiAdapter.selectItem(position);
                    }
                }, label);
                recyclerView.setAdapter(multiAdapter);
                // Preselects only when the caller supplied indices; the list's own values are
                // handed to the adapter.
                if (selectedIndices.size() > 0) {
                    multiAdapter.setSelectedPositions(selectedIndices);
                }
                // Compares counts only. Example: 3 items with indices [0, 1, 2] start with
                // allSelected true and the label set to unselect-all; an empty list with no items
                // also lands in this branch.
                if (selectedIndices.size() == items.size()) {
                    allSelected = true;
                    selectAll.setText(context.getResources().getString(R.string.lbl_unselect_all));
                } else {
                    selectAll.setText(context.getResources().getString(R.string.lbl_select_all));
                    allSelected = false;
                }
                selectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the flag and the label together so that the next tap does the
                        // opposite action.
                        if (allSelected) {
                            allSelected = false;
                            selectAll.setText(context.getResources().getString(R.string.lbl_select_all));
                            multiAdapter.clearSelection();
                        } else {
                            allSelected = true;
                            selectAll.setText(context.getResources().getString(R.string.lbl_unselect_all));
                            // Selects every index from 0 to items.size() - 1 one at a time through
                            // the adapter.
                            for (int i = 0; i < items.size(); i++) {
                                multiAdapter.selectPosition(i);
                            }
                        }
                    }
                });
                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Maps positions to items in the order the adapter returns them. Example:
                        // positions [2, 0] report items 2 and then 0.
                        List<Integer> selectedPositions = multiAdapter.getSelectedPositions();
                        if (selectedPositions.size() > 0) {
                            Log.wtf("TAG", selectedPositions.toString());
                            ArrayList<SpinnerItem> selected = new ArrayList<>();
                            for (int i = 0; i < selectedPositions.size(); i++) {
                                selected.add(items.get(selectedPositions.get(i)));
                            }
                            listener.onItemsSelected(key, selected);
                            getDialog().dismiss();
                        } else {
                            // With nothing checked, a toast is shown and the dialog stays open.
                            Toast.makeText(context, context.getResources().getString(R.string.please_select_option), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // The layout manager is set only when items is non-null, after the adapter is
            // attached.
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        builder.setView(v);
        return builder.create();
    }

    /**
     * Only read when onCreateDialog runs, and only in single-select mode, so it must be called
     * before the dialog is shown.
     */
    public void setSearchEnabled(boolean enabled){
        this.searchEnabled = enabled;
    }

    /**
     * onItemSelected is used by the single-pick path (singleSelect true); onItemsSelected by the
     * update button path.
     */
    public interface SelectionListener {
        void onItemsSelected(String key, ArrayList<SpinnerItem> selected);

        void onItemSelected(String key, SpinnerItem item);
    }
}

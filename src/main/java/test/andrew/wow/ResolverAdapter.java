/*
 * Binds each ResolverInfoObject to a row showing its place name and visit timestamp as given.
 * Tapping the action text builds a PopupMenu from ACTIONS and turns the chosen menu item into a
 * SpinnerItem for the listener. The adapter neither filters nor sorts, so row positions are
 * indexes in the list passed in.
 */
package test.andrew.wow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valletia.covid.R;
import com.valletia.covid.objects.resolver.ResolverInfoObject;

import java.util.ArrayList;

/**
 * Rows of open violations for the resolver: place name (or bus number), when it was captured, and
 * an action chooser offering navigate / resolve / history. The chosen action reaches the listener
 * as a SpinnerItem whose title is the action's text, together with the row's position.
 */
public class ResolverAdapter extends RecyclerView.Adapter<ResolverAdapter.RowHolder> {

    /** Receives the action chosen for a row. */
    public interface OnItemSpinnerListener {
        void onSpinnerItemSelected(View view, int position, SpinnerItem item);
    }

    /**
     * The order fixes the ids the listener sees: navigate is 0, resolve 1 and history 2, because
     * each menu item takes its array index as both id and order.
     */
    private static final int[] ACTIONS = {R.string.navigate, R.string.resolve, R.string.history};

    private final Context context;
    private final ArrayList<ResolverInfoObject> records;
    private final OnItemSpinnerListener listener;

    public ResolverAdapter(Context context, ArrayList<ResolverInfoObject> records, OnItemSpinnerListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resolver_item_layout, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ResolverInfoObject record = records.get(position);
        holder.placeNameView.setText(record.getPlaceName());
        holder.dateView.setText(record.getPlaceVisitTimestamp());
        // The position is read when the action text is tapped, so the menu reports the row's
        // current index.
        holder.actionView.setOnClickListener(v -> showActions(v, holder.getAdapterPosition()));
    }

    private void showActions(View anchor, int position) {
        // A row that has left the adapter opens no menu.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        PopupMenu menu = new PopupMenu(context, anchor);
        for (int i = 0; i < ACTIONS.length; i++) {
            menu.getMenu().add(Menu.NONE, i, i, context.getString(ACTIONS[i]));
        }
        menu.setOnMenuItemClickListener(menuItem -> {
            SpinnerItem item = new SpinnerItem();
            // The id is the action index, and both name and title carry its localized text, so a
            // listener can branch on either.
            item.setId(menuItem.getItemId());
            item.setName(menuItem.getTitle().toString());
            item.setTitle(menuItem.getTitle().toString());
            listener.onSpinnerItemSelected(anchor, position, item);
            // Returning true marks the click as handled.
            return true;
        });
        menu.show();
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView placeNameView;
        final TextView dateView;
        final TextView actionView;

        RowHolder(View itemView) {
            super(itemView);
            placeNameView = itemView.findViewById(R.id.tvPlaceName);
            dateView = itemView.findViewById(R.id.tvSubmissionDate);
            actionView = itemView.findViewById(R.id.tvAction);
        }
    }
}

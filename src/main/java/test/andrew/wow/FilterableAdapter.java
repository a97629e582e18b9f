/*
 * Backs a RecyclerView whose rows each show one SpinnerItem name. selectedPosition picks the one
 * row drawn with a check mark, and the alignment string decides which side the text and the mark
 * sit on. Clicks reach the ItemClickListener as adapter positions; the adapter never changes
 * selectedPosition itself, so the caller sets it with setSelectedPosition and then calls refresh
 * to redraw. A position always indexes whichever list is current, so after updateItems it refers
 * to the new rows.
 */
package test.andrew.wow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletia.covid.R;

import java.util.ArrayList;

/**
 * Single-choice list of SpinnerItem names. The chosen row carries a check mark; updateItems swaps
 * the rows shown, e.g. for the matches of a search.
 */
public class FilterableAdapter extends RecyclerView.Adapter<FilterableAdapter.ItemViewHolder> {
    public Context context;
    public ArrayList<SpinnerItem> items;
    public ItemClickListener listener;
    public String alignment;
    /**
     * NO_POSITION (-1) equals no row index, so no row starts checked.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    public FilterableAdapter(Context context, ArrayList<SpinnerItem> items, ItemClickListener listener, String alignment) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.alignment = alignment;
    }

    /**
     * Only stores the index; rows are redrawn by refresh or updateItems.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Shows the given rows instead of the current ones. The list is taken as it is, not copied.
     */
    public void updateItems(ArrayList<SpinnerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_singleselect, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Any value other than "right" in any case, null included, lays the row out to the left.
        boolean right = "right".equalsIgnoreCase(alignment);
        holder.nameText.setGravity((right ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        holder.nameText.setText(items.get(position).getName());
        if (position == selectedPosition) {
            // The mark goes on the side opposite the text: at the start for right-aligned text, at
            // the end for left-aligned.
            if (right)
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked, 0, 0, 0);
            else
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checked, 0);
        } else {
            // Holders are recycled, so an unchecked row must clear a mark left by the row it
            // showed before.
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from binding, since rows can move
                // after binding; a click while it is NO_POSITION is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvRowName);
        }
    }
}

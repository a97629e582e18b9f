/*
 * Binds each SpinnerItem name to a row, aligns the text and places a check mark according to the
 * alignment string, and reports row clicks to the supplied listener with the row's current adapter
 * position.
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
 * Lists SpinnerItem names; any number of rows can be selected, each shown with a check mark
 * as isSelected reports.
 */
public class MultiSelectAdapter extends RecyclerAdapter<MultiSelectAdapter.ItemViewHolder> {
    public Context context;
    public ArrayList<SpinnerItem> items;
    public OnItemClickListener listener;
    /**
     * Only "left" and "right", compared ignoring case, change the rows; any other value leaves the
     * text gravity as the row layout sets it.
     */
    public String alignment;

    public MultiSelectAdapter(Context context, ArrayList<SpinnerItem> items, OnItemClickListener listener, String alignment) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.alignment = alignment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        if (alignment.equalsIgnoreCase("left"))
            holder.nameText.setGravity(Gravity.LEFT |  Gravity.CENTER_VERTICAL);
        else if (alignment.equalsIgnoreCase("right"))
            holder.nameText.setGravity(Gravity.RIGHT |  Gravity.CENTER_VERTICAL);
        holder.nameText.setText(items.get(position).getName());

        // The check mark goes on the side opposite the text: at the right end for "left" and at
        // the left end for "right". Unselected rows have all compound drawables cleared, which
        // also removes a mark left over from a recycled row.
        if (isSelected(position)) {
            if (alignment.equalsIgnoreCase("left"))
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.checked,0);
            else if (alignment.equalsIgnoreCase("right"))
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked,0,0,0);
        } else {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        // Each bind sets a new listener that replaces the old one. The position is read at click
        // time, so it follows rows that moved after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(MultiSelectAdapter.this).onItemClick(v,holder.getAdapterPosition());
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_singleselect,parent,false);
        return new ItemViewHolder(view);
    }

    /**
     * Static accessor the row click listener uses to reach this adapter's listener.
     */
    public static OnItemClickListener getListener(MultiSelectAdapter adapter) {
        return adapter.listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvRowName);
        }
    }


}

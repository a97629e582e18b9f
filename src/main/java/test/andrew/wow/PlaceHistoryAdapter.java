/*
 * Binds a list of ActionObject entries to rows inflated from place_history_item_layout, one row
 * per entry, in list order. Each RowHolder looks up its five views once, and onBindViewHolder
 * fills them from the entry at that position. The adapter keeps the caller's list itself rather
 * than a copy, so later changes to that list appear only after the caller notifies the adapter.
 */
package test.andrew.wow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valletia.covid.R;
import com.valletia.covid.objects.resolver.ActionObject;

import java.util.ArrayList;

/**
 * Rows of a place's history: the action taken, when, the comments, who took it and its picture.
 */
public class PlaceHistoryAdapter extends RecyclerView.Adapter<PlaceHistoryAdapter.RowHolder> {

    private final Context context;
    private final ArrayList<ActionObject> actions;

    public PlaceHistoryAdapter(Context context, ArrayList<ActionObject> actions) {
        this.context = context;
        this.actions = actions;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_history_item_layout, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ActionObject action = actions.get(position);
        holder.typeView.setText(action.getActionTypeName());
        holder.dateView.setText(action.getActionTimestamp());
        holder.commentsView.setText(action.getActionComments());
        // With no submitter the text is cleared. An empty submitter name still shows the label
        // followed by a colon and a space.
        holder.byView.setText(action.getActionSubmittedBy() == null ? ""
                : context.getString(R.string.action_taken_by) + ": " + action.getActionSubmittedBy());
        // The action's own picture wins when it is non-null and non-empty; otherwise the activity
        // picture is used. For example, "" and "b.jpg" give "b.jpg".
        String picture = action.getActionPicture() != null && !action.getActionPicture().isEmpty()
                ? action.getActionPicture() : action.getActivityPicture();
        if (picture != null && !picture.isEmpty()) {
            // Glide shows imageholder while loading and also when the load fails.
            Glide.with(context).load(picture)
                    .placeholder(R.drawable.imageholder)
                    .error(R.drawable.imageholder)
                    .into(holder.pictureView);
        } else {
            // Set explicitly so that a recycled row does not keep the previous row's picture.
            holder.pictureView.setImageResource(R.drawable.imageholder);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so onBindViewHolder is never reached with it.
        return actions == null ? 0 : actions.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final TextView typeView;
        final TextView dateView;
        final TextView commentsView;
        final TextView byView;

        RowHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.ivActionPicture);
            typeView = itemView.findViewById(R.id.tvActionType);
            dateView = itemView.findViewById(R.id.tvActionDate);
            commentsView = itemView.findViewById(R.id.tvActionComments);
            byView = itemView.findViewById(R.id.tvActionBy);
        }
    }
}

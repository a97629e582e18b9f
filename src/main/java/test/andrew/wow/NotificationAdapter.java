/*
 * Binds NotificationObject rows from notification_item_layout. Each RowHolder looks up its two
 * text views once. onBindViewHolder fills them with the text and creation time and picks the text
 * weight from the opened flag.
 */
package test.andrew.wow;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valletia.covid.R;

import java.util.ArrayList;

/**
 * Rows of the notifications screen: the text and when it was created. Notifications not opened
 * before ("isOpened" is "no") are shown in bold.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.RowHolder> {

    /**
     * The list passed in is kept as it is. NotificationsFragment passes copies, so when it later
     * marks the stored objects as opened, the rows already shown stay unchanged.
     */
    private final ArrayList<NotificationObject> notifications;

    public NotificationAdapter(ArrayList<NotificationObject> notifications) {
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_layout, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        NotificationObject notification = notifications.get(position);
        holder.textView.setText(notification.getText());
        holder.dateView.setText(notification.getCreatedAt());
        // Only the exact text "no" gives bold; "yes", null or any other value gives normal weight.
        // A null typeface keeps the view's default font family.
        boolean unread = "no".equals(notification.getIsOpened());
        holder.textView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never runs and never reads it.
        return notifications == null ? 0 : notifications.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final TextView dateView;

        RowHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvNotificationText);
            dateView = itemView.findViewById(R.id.tvNotificationDate);
        }
    }
}

/*
 * Shows a list of services as tiles inflated from service_tile_item, each with the service name
 * and an icon that Glide loads from the service's icon string, or a placeholder image. updateData
 * swaps the list and the sync object together and redraws every tile. A tap looks up the tile's
 * current position and reports the tapped view, that position and the name of the entry now at
 * that position in the current list.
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

import java.util.ArrayList;

/**
 * Service tiles of the tiger dashboard: the service's icon and name. A tap reports the tile's
 * position and service name to the listener.
 */
public class TigerServicesAdapter extends RecyclerView.Adapter<TigerServicesAdapter.TileHolder> {

    private final Context context;
    private ArrayList<ServiceType> services;
    /**
     * Held only so that getSyncData can return it; nothing in this class reads it for binding.
     */
    private SyncDataObject syncData;
    private final ServiceItemListener listener;

    public TigerServicesAdapter(Context context, ArrayList<ServiceType> services, SyncDataObject syncData, ServiceItemListener listener) {
        this.context = context;
        this.services = services;
        this.syncData = syncData;
        this.listener = listener;
    }

    /** Shows a new service list, e.g. after a sync. */
    public void updateData(ArrayList<ServiceType> services, SyncDataObject syncData) {
        this.services = services;
        this.syncData = syncData;
        notifyDataSetChanged();
    }

    public SyncDataObject getSyncData() {
        return syncData;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_tile_item, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        ServiceType service = services.get(position);
        holder.nameView.setText(service.getServiceName());
        // Hidden on every bind, so no tile shows a count, including a recycled one.
        holder.countView.setVisibility(View.GONE);
        // A null or empty icon string skips Glide and sets the placeholder directly. A non-empty
        // one shows the placeholder while loading and again if the load fails.
        if (service.getServiceIcon() != null && !service.getServiceIcon().isEmpty()) {
            Glide.with(context).load(service.getServiceIcon())
                    .placeholder(R.drawable.imageholder)
                    .error(R.drawable.imageholder)
                    .into(holder.iconView);
        } else {
            holder.iconView.setImageResource(R.drawable.imageholder);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens rather than captured at bind time, because
            // the list can change after binding. NO_POSITION means the holder is no longer tied to
            // an item, for example while a notifyDataSetChanged redraw is pending, and the tap is
            // then ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // services is read at tap time, so after updateData the name comes from the new
                // list.
                listener.onItemClick(v, pos, services.get(pos).getServiceName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero tiles instead of failing.
        return services == null ? 0 : services.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView countView;

        TileHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivServiceIcon);
            nameView = itemView.findViewById(R.id.tvServiceName);
            countView = itemView.findViewById(R.id.tvServiceCount);
        }
    }
}

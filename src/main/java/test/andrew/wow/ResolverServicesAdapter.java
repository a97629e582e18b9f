/*
 * Each tile shows a ServiceType's name and icon and, when openViolations finds a list for that
 * name, a badge with the list's size. openViolations matches the service name, ignoring case,
 * against the app's localized service strings and returns the matching list from the held resolver
 * data. updateResolverData replaces the services and the data together and redraws every tile.
 * Taps read the service name from the current list at tap time.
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
import com.valletia.covid.objects.resolver.ResolverInfoObject;
import com.valletia.covid.objects.resolver.SyncResolverDataMobileSubObject;

import java.util.ArrayList;

/**
 * Service tiles of the resolver dashboard: icon, name and the number of open violations of that
 * service in the resolver's sync data. A tap reports the tile's position and service name.
 */
public class ResolverServicesAdapter extends RecyclerView.Adapter<ResolverServicesAdapter.TileHolder> {

    private final Context context;
    private ArrayList<ServiceType> services;
    private SyncResolverDataMobileSubObject resolverData;
    private final ResolverItemListener listener;

    public ResolverServicesAdapter(Context context, ArrayList<ServiceType> services, SyncResolverDataMobileSubObject resolverData, ResolverItemListener listener) {
        this.context = context;
        this.services = services;
        this.resolverData = resolverData;
        this.listener = listener;
    }

    /** Shows a new service list and counts, e.g. after a sync. */
    public void updateResolverData(ArrayList<ServiceType> services, SyncResolverDataMobileSubObject resolverData) {
        this.services = services;
        this.resolverData = resolverData;
        // Every tile is redrawn, since any of the counts may have changed.
        notifyDataSetChanged();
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
        ArrayList<ResolverInfoObject> open = openViolations(service.getServiceName());
        // Null hides the badge: there is no data, the name matches nothing, or the data holds a
        // null list. An empty list shows 0.
        if (open != null) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(String.valueOf(open.size()));
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        // A non-empty icon address is loaded with the placeholder shown while loading and on
        // failure; otherwise the placeholder is set directly.
        if (service.getServiceIcon() != null && !service.getServiceIcon().isEmpty()) {
            Glide.with(context).load(service.getServiceIcon())
                    .placeholder(R.drawable.imageholder)
                    .error(R.drawable.imageholder)
                    .into(holder.iconView);
        } else {
            holder.iconView.setImageResource(R.drawable.imageholder);
        }
        holder.itemView.setOnClickListener(v -> {
            // The current position and list are used, so a tap after updateResolverData reports
            // the new service at that index.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, pos, services.get(pos).getServiceName());
            }
        });
    }

    /** The open violations listed for a service name, the same lists ResolverListingFragment shows. */
    private ArrayList<ResolverInfoObject> openViolations(String serviceName) {
        if (resolverData == null || serviceName == null) {
            return null;
        }
        // The checks run in this order and the first match wins. Each one compares against text in
        // the current locale, so a service name counts only when it equals that text, ignoring
        // case. For example, a name equal to the text of R.string.market returns getMarket().
        if (is(serviceName, R.string.religious_activities)) return resolverData.getReligiousActivities();
        if (is(serviceName, R.string.market)) return resolverData.getMarket();
        if (is(serviceName, R.string.price_control_1)) return resolverData.getPriceControl();
        if (is(serviceName, R.string.transport)) return resolverData.getTransport();
        if (is(serviceName, R.string.parks_1)) return resolverData.getParks();
        if (is(serviceName, R.string.offices_1)) return resolverData.getOffices();
        if (is(serviceName, R.string.industries_opening)) return resolverData.getIndustriesOpening();
        if (is(serviceName, R.string.industries_daily)) return resolverData.getIndustriesDaily();
        if (is(serviceName, R.string.smart_lock_down_1)) return resolverData.getSmartLockDown();
        if (is(serviceName, R.string.panah_gah_1)) return resolverData.getPanahGah();
        if (is(serviceName, R.string.educational_institutes_1)) return resolverData.getEducationalInstitutes();
        if (is(serviceName, R.string.solid_waste_1)) return resolverData.getSolidWaste();
        if (is(serviceName, R.string.utility_stores)) return resolverData.getUtilityStores();
        // An unmatched name returns null, so the tile shows no badge.
        return null;
    }

    /**
     * Reads the string resource on every call, so one tile can take up to thirteen reads.
     */
    private boolean is(String serviceName, int titleRes) {
        return serviceName.equalsIgnoreCase(context.getString(titleRes));
    }

    @Override
    public int getItemCount() {
        // A null service list shows no tiles.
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

/*
 * Shows each catalogue item in a list as the card its dashboard provides. View types are indexes
 * into holderTypes, a list of holder classes built up as getItemViewType meets them.
 * onCreateViewHolder turns an index back into a class and asks the first item using that class to
 * make the holder. Items without a dashboard get a zero-height holder. Each bind hands the holder
 * the current installer statuses before the item.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardItemListener;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.gui.view.dashboard.ZeroHeightViewHolder;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The dashboard cards of the catalogue items of one sub-category. Each item's dashboard picks the
 * card it is shown in.
 */
public class CatalogueItemAdapter extends RecyclerView.Adapter<DashboardViewHolder> {

    private final Context context;
    private final List<CatalogueItem> items;
    /**
     * Only grows and is never cleared, so an index keeps meaning the same class for the adapter's
     * lifetime.
     */
    private final List<Class> holderTypes = new ArrayList<>();
    private Map<String, InstallerStatus> installerStatuses;
    private final DashboardItemListener listener;

    public CatalogueItemAdapter(Context context, List<CatalogueItem> items, Map<String, InstallerStatus> installerStatuses,
                                DashboardItemListener listener) {
        this.context = context;
        // A null list is replaced by an empty one, giving zero cards.
        this.items = items != null ? items : new ArrayList<CatalogueItem>();
        this.installerStatuses = installerStatuses;
        this.listener = listener;
        setHasStableIds(true);
    }

    public CatalogueItem getItem(int position) {
        return items.get(position);
    }

    public List<CatalogueItem> getItems() {
        return items;
    }

    /**
     * The new map reaches the cards only at their next bind; nothing is redrawn here.
     */
    public void setInstallerStatuses(Map<String, InstallerStatus> installerStatuses) {
        this.installerStatuses = installerStatuses;
    }

    @Override
    public long getItemId(int position) {
        // The id is the name's hashCode, so two names with equal hashes share an id; nameless
        // items use their position.
        return items.get(position).getName() != null ? items.get(position).getName().hashCode() : position;
    }

    @Override
    public int getItemViewType(int position) {
        CatalogueItem item = items.get(position);
        Class type = item.getDashboard() != null ? item.getDashboard().getViewHolderClass() : ZeroHeightViewHolder.class;
        // The first class seen gets 0 and a new class gets the next index, for example 1; a class
        // seen before reuses its index.
        int index = holderTypes.indexOf(type);
        if (index < 0) {
            holderTypes.add(type);
            index = holderTypes.size() - 1;
        }
        return index;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DashboardViewHolder holder = null;
        Class type = holderTypes.get(viewType);
        // The first item whose dashboard uses this class creates the holder.
        for (CatalogueItem item : items) {
            if (item.getDashboard() != null && item.getDashboard().getViewHolderClass() == type) {
                holder = item.getDashboard().getViewHolder(parent, context);
                break;
            }
        }
        // Reached for the zero-height type and whenever no current item uses the class.
        if (holder == null) {
            holder = new ZeroHeightViewHolder(LayoutInflater.from(context).inflate(ZeroHeightViewHolder.LAYOUT_ID, parent, false), context);
        }
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        holder.setInstallerStatuses(installerStatuses);
        holder.bindItem(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Redraws the cards of applications, whose install state may have changed.
     */
    public void refreshApplicationItems() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ApplicationCatalogueItem) {
                // Only application rows are rebound; other cards keep their views.
                notifyItemChanged(i);
            }
        }
    }
}

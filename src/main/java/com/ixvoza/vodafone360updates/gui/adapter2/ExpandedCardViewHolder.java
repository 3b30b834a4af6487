/*
 * Shows an opened sub-category with a nested vertical list of its item cards, filled by a
 * CatalogueItemAdapter. Refreshing the badge also rebinds every card. findItemHolder maps an item
 * name to the card currently bound for it.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;

/**
 * A sub-category opened in the catalogue: its title and the cards of its items.
 */
public class ExpandedCardViewHolder extends SubCategoryViewHolder {

    final RecyclerView dashboards;

    public ExpandedCardViewHolder(View itemView) {
        super(itemView);
        dashboards = (RecyclerView) itemView.findViewById(R.id.hub_card_dashboards_recycler);
        dashboards.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Keeps the inner list out of nested scrolling with the list that holds it.
        dashboards.setNestedScrollingEnabled(false);
    }

    void setAdapter(CatalogueItemAdapter adapter) {
        dashboards.setAdapter(adapter);
    }

    @Override
    public void refreshBadge() {
        super.refreshBadge();
        if (dashboards != null && dashboards.getAdapter() != null) {
            dashboards.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public DashboardViewHolder findItemHolder(String itemName) {
        // The cast expects setAdapter to have given a CatalogueItemAdapter.
        CatalogueItemAdapter adapter = (CatalogueItemAdapter) dashboards.getAdapter();
        if (adapter != null && itemName != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (itemName.equals(adapter.getItem(i).getName())) {
                    // Takes the first item with that name; returns null if its card is not
                    // currently laid out.
                    return (DashboardViewHolder) dashboards.findViewHolderForAdapterPosition(i);
                }
            }
        }
        return null;
    }
}

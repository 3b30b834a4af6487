/*
 * Handles a tap on a dashboard item. When the owning holder has a listener, it reads the row
 * position and the reporting label and ID from the tapped view's tags, reports the tap, then
 * passes the item and position on.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.view.View;

import com.ixvoza.vodafone360updates.R;

class DashboardItemClickListener implements View.OnClickListener {

    final SubscriptionViewHolder owner;

    DashboardItemClickListener(final SubscriptionViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        if (owner.getListener() != null) {
            // A null view gives position -1 and empty reporting strings.
            final int position = v != null ? (Integer) v.getTag(R.id.dashboard_item_pos) : -1;
            final String smapiLabel = v != null ? (String) v.getTag(R.id.dashboard_item_smapi_label) : "";
            final String smapiId = v != null ? (String) v.getTag(R.id.dashboard_item_smapi_id) : "";
            owner.reportTap(smapiLabel, smapiId);
            owner.getListener().onItemIndexClicked(owner.getItem(), position);
        }

    }
}

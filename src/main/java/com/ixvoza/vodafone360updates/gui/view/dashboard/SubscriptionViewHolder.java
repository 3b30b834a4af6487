/*
 * Binds a subscription card as a list of child rows, one per DashboardItem of the item's
 * DashboardSubscription1 dashboard. Each row shows a title, a description, a note and an optional
 * icon. A row is made clickable only when its item links to a non-empty web address. Clickable
 * rows share one listener built around this holder; each row carries its index and report data as
 * view tags, and reportTap sends a tap event for a given report id.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardSubscription1;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItemLinks;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.Helper;

import java.util.List;

public class SubscriptionViewHolder extends DashboardViewHolder {

    public static final int LAYOUT_ID = R.layout.dashboard_item_subscription1;

    private final LinearLayout itemsLayout;
    private final LayoutInflater inflater;
    private final View.OnClickListener itemClickListener;

    public SubscriptionViewHolder(final View view, final Context context) {
        super(view, context);
        itemsLayout = (LinearLayout) view.findViewById(R.id.ll_dashboard_items);
        // The container itself does not take clicks or focus, leaving those to the rows inside it.
        itemsLayout.setClickable(false);
        itemsLayout.setFocusable(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One listener instance is created per holder and reused for every row on every bind.
        itemClickListener = new DashboardItemClickListener(this);
    }

    @Override
    public void bindItem(int position, final CatalogueItem item) {
        super.bindItem(position, item);

        // Neither the item nor the dashboard is null-checked; the cast requires this dashboard
        // type, and getItems must return a list.
        final DashboardSubscription1 dashboardObj = (DashboardSubscription1) item.getDashboard();

        itemsLayout.removeAllViews();
        View childView;
        final List<DashboardItem> items = dashboardObj.getItems();
        final int size = items.size();
        final View.OnClickListener clickListener = itemClickListener;
        for (int i = 0; i < size; i++) {
            DashboardItem dashboardItem = items.get(i);
            childView = inflater.inflate(R.layout.dashboard_item_subscription1_child, null);

            TextView titleView = (TextView) childView.findViewById(R.id.tv_dashboard_item_title);
            TextView descriptionView = (TextView) childView.findViewById(R.id.tv_dashboard_item_description);
            TextView noteView = (TextView) childView.findViewById(R.id.tv_dashboard_item_long_description);
            ImageView imageView = (ImageView) childView.findViewById(R.id.iv_dashboard_item_image);

            Helper.setTextOrHide(titleView, dashboardItem.getdisplayName());
            Helper.setTextOrHide(descriptionView, dashboardItem.getDescription());
            Helper.setTextOrHide(noteView, dashboardItem.getNote());

            boolean clickable = false;
            DashboardItemLinks links = dashboardItem.getLinks();
            // A row is clickable only with a web link whose href is neither null nor empty. A
            // missing links object leaves the row non-clickable and without an icon load.
            if (links != null) {
                if (links.getIcon() != null) loadIconForWidth(imageView, links.getIcon());
                clickable = links.getWeb() != null && !TextUtils.isEmpty(links.getWeb().getHref());
            }

            // handle item click
            childView.setTag(R.id.dashboard_item_pos, i);
            childView.setTag(R.id.dashboard_item_smapi_label, smapiLabel(dashboardItem));
            childView.setTag(R.id.dashboard_item_smapi_id, smapiId(dashboardItem));
            // Passing a listener to setOnClickListener also makes a view clickable, so clickable
            // and focusable are set explicitly afterwards to cover the null case too.
            childView.setOnClickListener(clickable ? clickListener : null);
            childView.setClickable(clickable);
            childView.setFocusable(clickable);

            itemsLayout.addView(childView);
        }
    }

    /**
     * Sends a touch event for an inner dashboard item under a fixed element name, passing the
     * given tap type and report id.
     */
    void reportTap(String smapiId, String tapType) {
        SmapiController.getInstance().sendElementTouchDetail(tapType, "dashboard_inner_item_tap", smapiId, null);
    }

    private String smapiId(DashboardItem item) {
        // For item id 42 in a catalogue item named Plan, this gives 42(Plan).
        return item.getId() + "(" + getItem().getName() + ")";
    }

    private String smapiLabel(DashboardItem item) {
        // Joins display name, description and note with commas, for example
        // Basic,Monthly,Auto-renew; a null part appears as the text null.
        return TextUtils.join(",", new String[]{item.getdisplayName(), item.getDescription(), item.getNote()});
    }

}

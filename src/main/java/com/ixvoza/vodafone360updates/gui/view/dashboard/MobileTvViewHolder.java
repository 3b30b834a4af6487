/*
 * Binds a mobile-TV card by rebuilding a list of child rows, one per DashboardItem in the item's
 * DashboardMobileTv1 dashboard. Each row shows a title, a description and an optional icon.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardMobileTv1;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;
import com.ixvoza.vodafone360updates.utils.Helper;

public class MobileTvViewHolder extends DashboardViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_mobiletv1;

	private final LinearLayout itemsLayout;
	private final LayoutInflater inflater;

	public MobileTvViewHolder(final View view, final Context context) {
		super(view, context);
		itemsLayout = (LinearLayout) view.findViewById(R.id.ll_dashboard_items);
		// The inflater is obtained once here and reused for every child row on each bind.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);


        // The item is not null-checked, and the cast requires this dashboard type.
        final DashboardMobileTv1 dashboardObj = (DashboardMobileTv1) item.getDashboard();

        // Clearing before the loop keeps a rebind from stacking rows onto those of the previous
        // item.
        itemsLayout.removeAllViews();
        for (DashboardItem medtaItem : dashboardObj.getItems()) {
            // Inflating with a null parent means the layout_* attributes on the child layout's
            // root are not applied, so the row gets default parameters when it is added.
            final View view = inflater.inflate(R.layout.dashboard_item_mobiletv1_child, null);

            TextView titleView = (TextView) view.findViewById(R.id.tv_dashboard_item_title);
            TextView textView = (TextView) view.findViewById(R.id.tv_dashboard_item_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_dashboard_item_image);

            Helper.setTextOrHide(titleView, medtaItem.getdisplayName());
            Helper.setTextOrHide(textView, medtaItem.getDescription());

            // The icon is loaded only when both the links and an icon link exist; otherwise the
            // fresh row keeps the image its layout defines.
            if (medtaItem.getLinks() != null) {
                if (medtaItem.getLinks().getIcon() != null) loadIconForWidth(imageView, medtaItem.getLinks().getIcon());
            }
            itemsLayout.addView(view);
        }
	}
}

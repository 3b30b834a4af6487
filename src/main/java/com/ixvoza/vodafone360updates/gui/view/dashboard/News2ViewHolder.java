/*
 * Binds the second news card layout with the same content as the first: an image from the
 * dashboard object's image link, a subtitle from its description and a line from its long
 * description.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;
import com.ixvoza.vodafone360updates.utils.Helper;

public class News2ViewHolder extends DashboardViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_news2;

	private ImageView image;
	private TextView subtitle;
	private TextView line1;

	public News2ViewHolder(final View view, final Context context) {
		super(view, context);

		image = (ImageView) view.findViewById(R.id.iv_dashboard_image);
		subtitle = (TextView) view.findViewById(R.id.tv_dashboard_subtitle);
		line1 = (TextView) view.findViewById(R.id.tv_dashboard_line1);
	}

	@Override
	public void bindItem(int position, final CatalogueItem item) {
		super.bindItem(position, item);

        // A null item or dashboard object skips all three views, so they keep whatever they last
        // showed; the base binding still runs first.
        Dashboard dashboardObj = (item == null) ? null : item.getDashboardObject();
        if(dashboardObj != null) {

            // The text views are filled even when there is no image link.
            if (dashboardObj.getLinks() != null && dashboardObj.getLinks().getImage() != null) {
                loadIconForWidth(image, dashboardObj.getLinks().getImage());
            }

            Helper.setTextOrHide(subtitle, dashboardObj.getDescription());
            Helper.setTextOrHide(line1, dashboardObj.getLongDescription());
        }
	}
}

/*
 * Binds a news card. It shows an image loaded from the dashboard object's image link, the
 * description as the subtitle and the long description as the text line.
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

public class News1ViewHolder extends DashboardViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_news1;

	private ImageView image;
	private TextView subtitle;
	private TextView line1;

	public News1ViewHolder(final View view, final Context context) {
		super(view, context);

		image = (ImageView) view.findViewById(R.id.iv_dashboard_image);
		subtitle = (TextView) view.findViewById(R.id.tv_dashboard_subtitle);
		line1 = (TextView) view.findViewById(R.id.tv_dashboard_line1);
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);

        // Unlike the null-guarded News2ViewHolder, this holder checks neither the item nor its
        // dashboard object, so both must be present when it is bound.
        final Dashboard dashboardObj = item.getDashboardObject();

        // Without links or an image link, loading is skipped and the image view stays as it was.
        if (dashboardObj.getLinks() != null && dashboardObj.getLinks().getImage() != null) {
            loadIconForWidth(image, dashboardObj.getLinks().getImage());
        }

        Helper.setTextOrHide(subtitle, dashboardObj.getDescription());
        Helper.setTextOrHide(line1, dashboardObj.getLongDescription());
	}
}

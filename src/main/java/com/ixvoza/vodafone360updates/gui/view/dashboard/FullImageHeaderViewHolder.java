/*
 * Binds a full-image dashboard card: after the base binding it loads the image linked from the
 * item's dashboard object into the card's image view. A null item, a missing dashboard object,
 * missing links or a missing image link leave the image untouched.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;

public class FullImageHeaderViewHolder extends DashboardViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_full_image;

	private View headerLayout;
	private ImageView image;

	public FullImageHeaderViewHolder(final View view, final Context context) {
		super(view, context);
		headerLayout = view.findViewById(R.id.ll_dashboard_header);
		image = (ImageView) view.findViewById(R.id.iv_dashboard_image);
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);

        // Each lookup in the chain is null-checked in turn, and loadIcon is called only when the
        // item, its dashboard object, the links and the image link are all present.
        Dashboard dashboard = item == null ? null : item.getDashboardObject();
        if (dashboard != null) {

            // set the image
            if (dashboard.getLinks() != null && dashboard.getLinks().getImage() != null) {
                loadIcon(image, dashboard.getLinks().getImage());
            }
        }
	}

}

/*
 * Binds a card that consists only of a full-size image taken from the item's dashboard links. On
 * API levels below 19, the image view is first pinned to all parent edges and set to adjust its
 * bounds to the image, and then the image is loaded.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;

public class FullImageOnlyViewHolder extends DashboardViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_full_image_2;

	private ImageView image;

	public FullImageOnlyViewHolder(final View view, final Context context) {
		super(view, context);

		image = (ImageView) view.findViewById(R.id.iv_dashboard_image);
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);

        // These layout changes are made on every bind rather than once in the constructor.
        // Repeating them on a reused holder has no further effect.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) this.image.getLayoutParams();
            p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.image.setLayoutParams(p1);
            this.image.setAdjustViewBounds(true);
        }

        // A null item or dashboard object, or a missing image link, skips loading and keeps
        // whatever the image view already shows.
        Dashboard dashboard = item == null ? null : item.getDashboardObject();
        if (dashboard != null) {

            // set the image
            if (dashboard.getLinks() != null && dashboard.getLinks().getImage() != null) {
                loadIcon(image, dashboard.getLinks().getImage());
            }
        }
    }

}

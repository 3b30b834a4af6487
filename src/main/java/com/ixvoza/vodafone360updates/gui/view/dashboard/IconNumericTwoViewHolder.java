/*
 * Holder for the second icon-numeric card layout. The constructor finds its description, two line
 * views and amount view, while bindItem only runs the shared base binding and sets none of them.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

public class IconNumericTwoViewHolder extends DashboardViewHolder {

    public static final int LAYOUT_ID = R.layout.dashboard_item_icon_numeric2;

    private TextView description;
    private TextView line1;
    private TextView line2;
    private TextView amount;

    /**
     * Each lookup returns null when the inflated layout has no view with that id.
     */
    public IconNumericTwoViewHolder(final View view, final Context context) {
        super(view, context);
        description = (TextView) view.findViewById(R.id.tv_dashboard_description);
        line1 = (TextView) view.findViewById(R.id.tv_dashboard_line1);
        line2 = (TextView) view.findViewById(R.id.tv_dashboard_line2);
        amount = (TextView) view.findViewById(R.id.tv_dashboard_amount);
    }

    @Override
    public void bindItem(int position,
                         final CatalogueItem item) {
	    super.bindItem(position, item);
    }

}

/*
 * Binds a text card that shows the dashboard object's description as the subtitle and its long
 * description as the line below. Each text is set or hidden through Helper.setTextOrHide.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;
import com.ixvoza.vodafone360updates.utils.Helper;

public class IconTitleTextViewHolder extends DashboardViewHolder {

    public static final int LAYOUT_ID = R.layout.dashboard_item_icon_title_text_image;

    private TextView subtitle;
    private TextView line1;

    public IconTitleTextViewHolder(final View view, final Context context) {
        super(view, context);
        subtitle = (TextView) view.findViewById(R.id.tv_dashboard_subtitle);
        line1 = (TextView) view.findViewById(R.id.tv_dashboard_line1);
    }

    @Override
    public void bindItem(int position,
                         final CatalogueItem item) {
        super.bindItem(position, item);

        // A null item or a missing dashboard object skips both text views, so they keep whatever
        // text they last held.
        Dashboard dashboardObj = (item == null) ? null : item.getDashboardObject();
        if(dashboardObj != null) {
            Helper.setTextOrHide(subtitle, dashboardObj.getDescription());
            Helper.setTextOrHide(line1, dashboardObj.getLongDescription());
        }
    }
}

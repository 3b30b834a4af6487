/*
 * Binds a numeric card from a DashboardNumericTitleText1 dashboard. It shows a subtitle and a
 * description, a separator, then a label, an amount and an optional date line. For a null item or
 * another dashboard type, the holder only logs, and the views keep whatever an earlier bind set.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardNumericTitleText1;
import com.ixvoza.vodafone360updates.utils.Helper;

public class IconNumericOneViewHolder extends DashboardViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_icon_numeric1;

	private TextView subtitle;
	private TextView description;
	private View separator;
	private TextView line1;
	private TextView line2;
	private TextView amount;

	public IconNumericOneViewHolder(final View view, final Context context) {
		super(view, context);
		subtitle = (TextView) view.findViewById(R.id.tv_dashboard_subtitle);
		description = (TextView) view.findViewById(R.id.tv_dashboard_description);
		separator = view.findViewById(R.id.sep_dashboard);
		line1 = (TextView) view.findViewById(R.id.tv_dashboard_line1);
		line2 = (TextView) view.findViewById(R.id.tv_dashboard_line2);
		amount = (TextView) view.findViewById(R.id.tv_dashboard_amount);
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);

        // instanceof is false for null, so this yields null for a null item, a null dashboard or a
        // dashboard of another type, without any cast failure.
        final DashboardNumericTitleText1 dashboard =
	        (item == null || !(item.getDashboard() instanceof DashboardNumericTitleText1)) ? null :
	                (DashboardNumericTitleText1) item.getDashboard();

        if (item == null || dashboard == null) {
            log("Cannot setup view holder for a null item or dashboard at pos " + position);
        } else {
            Helper.setTextOrHide(subtitle, dashboard.getDescription());
            Helper.setTextOrHide(description, dashboard.getLongDescription());

            // The separator shows when at least one of the two text views ended up visible after
            // the setTextOrHide calls above, so those calls must run first.
            Helper.setVisible(separator, (subtitle.getVisibility() == View.VISIBLE) || (description.getVisibility() == View.VISIBLE));

            // The date line is built only alongside the item value; it is hidden when
            // getDateValue() is null.
            if (dashboard.getItemValue() != null) {
                Helper.setTextOrHide(line1, dashboard.getItemValue().getLabel());
                Helper.setTextOrHide(amount, dashboard.getItemValue().getValue());

                String line2Text;
                // An empty or null label yields the value alone. Otherwise label and value are
                // joined with no separator: label "Due: " and value "5" give "Due: 5".
                if (dashboard.getDateValue() == null) {
                    line2Text = null;
                } else if (TextUtils.isEmpty(dashboard.getDateValue().getLabel())) {
                    line2Text = dashboard.getDateValue().getValue();
                } else {
                    line2Text = dashboard.getDateValue().getLabel() + dashboard.getDateValue().getValue();
                }

                Helper.setTextOrHide(line2, line2Text);
            } else {
                // Without an item value, all three numeric views are hidden together.
                Helper.setViewVisible(line1, false);
                Helper.setViewVisible(amount, false);
                Helper.setViewVisible(line2, false);
            }
        }
    }

}

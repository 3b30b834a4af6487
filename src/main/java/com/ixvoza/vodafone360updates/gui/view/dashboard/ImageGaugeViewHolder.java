/*
 * Binds a gauge card from a DashboardImageTitleGauge1. It shows two description texts with a
 * separator, a level indicator driven by a LOW, MEDIUM or HIGH string, and one inflated child row
 * per sub-service text. The indicator's level colour also tints the description and, at low alpha,
 * the empty squares.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardImageTitleGauge1;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.views.LevelSquares;

public class ImageGaugeViewHolder extends DashboardViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_image_gauge1;

	private final TextView description;
	private final TextView longDescription;
	private final LevelSquares levelSquares;
	private final LinearLayout itemsLayout;
	private final View separator;

	public ImageGaugeViewHolder(final View view, final Context context) {
		super(view, context);
		description = (TextView) view.findViewById(R.id.tv_description);
		longDescription = (TextView) view.findViewById(R.id.tv_long_description);
		levelSquares = (LevelSquares) view.findViewById(R.id.level_squares);
		itemsLayout = (LinearLayout) view.findViewById(R.id.ll_dashboard_items);
		separator = view.findViewById(R.id.sep_dashboard);
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);

        // Neither the item nor its dashboard is null-checked, and the cast assumes this dashboard
        // type.
        final DashboardImageTitleGauge1 dashboard = (DashboardImageTitleGauge1) item.getDashboard();

        // set the descriptions
        Helper.setTextOrHide(description, dashboard.getDescription());
        Helper.setTextOrHide(longDescription, dashboard.getLongDescription());
        // Visibility constants are VISIBLE 0, INVISIBLE 4 and GONE 8, so the sum equals VISIBLE
        // only when both views are visible. One GONE view gives 8, and false is passed for the
        // separator.
        Helper.setVisible(separator, (description.getVisibility() + longDescription.getVisibility()) == View.VISIBLE);


        // set the levels
        int level = 0;
        final String levelString = ((DashboardImageTitleGauge1) item.getDashboard()).getLevel();
        // Matching is case-insensitive and null-safe; any other string, or null, leaves the level
        // at 0.
        if ("LOW".equalsIgnoreCase(levelString)) {
            level = 1;
        } else if ("MEDIUM".equalsIgnoreCase(levelString)) {
            level = 2;
        } else if ("HIGH".equalsIgnoreCase(levelString)) {
            level = 3;
        }
        levelSquares.setFilledLevel(level);
        final int levelColor = levelSquares.getLevelColor();
        description.setTextColor(levelColor);
        // Keeps the RGB of the level colour and replaces its alpha with 0x32 (50 of 255), so
        // 0xFF2196F3 becomes 0x322196F3 for the empty squares.
        levelSquares.setEmptyColor(levelColor&0x00ffffff|(0x32<<24));
        levelSquares.invalidate();

		// set the sub-items
		itemsLayout.removeAllViews();
		// Rows are rebuilt after removeAllViews, so a rebind never keeps rows from the previous
		// item, and an empty list leaves no rows.
		for (String text : dashboard.getSubServices()) {

            final View dashboardView = View.inflate(context, R.layout.dashboard_item_image_gauge1_child, null);
            Helper.setTextOrHide((TextView)dashboardView.findViewById(R.id.tv_dashboard_item_line), text);
			itemsLayout.addView(dashboardView);
		}
	}

}

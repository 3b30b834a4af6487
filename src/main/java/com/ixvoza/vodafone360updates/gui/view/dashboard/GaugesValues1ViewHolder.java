/*
 * Builds a gauge card on top of the three progress bars that the base class looks up. Each bar
 * gets a fixed colour once, at construction, and binding adds nothing to the base binding.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

public class GaugesValues1ViewHolder extends ProgressBarsViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_gauges_values1;

	private TextView subtitle;
	private TextView line1;
	private TextView line2;

	public GaugesValues1ViewHolder(final View view, final Context context) {
		super(view, context);
		subtitle = (TextView) view.findViewById(R.id.tv_dashboard_subtitle);
		line1 = (TextView) view.findViewById(R.id.tv_dashboard_line1);
		line2 = (TextView) view.findViewById(R.id.tv_dashboard_line2);

        // Each bar is null-checked because findViewById returns null when the layout has no view
        // with that id. SRC_IN tints the bar's progress drawable with a resource colour: blue,
        // green and red for bars one to three.
        if (progressBar1 != null) {
            progressBar1.getProgressDrawable().setColorFilter(this.context.getResources().getColor(R.color.progress_blue), PorterDuff.Mode.SRC_IN);
        }

        if (progressBar2 != null) {
            progressBar2.getProgressDrawable().setColorFilter(this.context.getResources().getColor(R.color.progress_green), PorterDuff.Mode.SRC_IN);
        }

        if (progressBar3 != null) {
            progressBar3.getProgressDrawable().setColorFilter(this.context.getResources().getColor(R.color.progress_red), PorterDuff.Mode.SRC_IN);
        }
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);
	}

}

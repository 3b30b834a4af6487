/*
 * Gauge card built on the shared three-bar holder. The constructor looks up its own subtitle,
 * amount, footer and progress container views, and bindItem only runs the base binding.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

public class GaugesValues2ViewHolder extends ProgressBarsViewHolder {

	public static final int LAYOUT_ID = R.layout.dashboard_item_gauges_values2;

	private TextView subtitle;
	private TextView amount;
	private TextView footer;

	private ViewGroup progressContainer2;

	public GaugesValues2ViewHolder(final View view, final Context context) {
		super(view, context);
		subtitle = (TextView) view.findViewById(R.id.tv_dashboard_subtitle);
		amount = (TextView) view.findViewById(R.id.tv_dashboard_amount);
		footer = (TextView) view.findViewById(R.id.tv_dashboard_footer);
		// The cast requires the view with this id, if present, to be a ViewGroup; otherwise
		// construction throws ClassCastException.
		progressContainer2 = (ViewGroup) view.findViewById(R.id.progressBar_container);
	}

	@Override
	public void bindItem(int position,
                         final CatalogueItem item) {
		super.bindItem(position, item);
	}

}

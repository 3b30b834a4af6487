/*
 * Callbacks through which a dashboard card reports clicks: a plain card tap, a button tap carrying
 * the view and holder, or an indexed tap.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.view.View;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

public interface DashboardItemListener {

	void onItemClicked(CatalogueItem object);
	void onItemButtonClicked(CatalogueItem object, View view, DashboardViewHolder vh);
	void onItemIndexClicked(CatalogueItem object, int index);
}

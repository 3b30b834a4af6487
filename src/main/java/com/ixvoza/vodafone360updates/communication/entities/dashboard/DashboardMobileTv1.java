/*
 * Dashboard variant with an item list, layout id "mobiletv1", drawn by MobileTvViewHolder. It
 * keeps the items field and storage of DashboardWithItemList. Its overrides of the per-item hooks
 * have empty bodies, so its items store no values beyond what the parent handles.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;
import com.ixvoza.vodafone360updates.gui.view.dashboard.MobileTvViewHolder;

import java.util.List;

/**
 * Dashboard {@linkplain Dashboard} with layout {@linkplain #LAYOUT_ID}
 *
 */
@JsonObject
public class DashboardMobileTv1 extends DashboardWithItemList {

  public static final String LAYOUT_ID = "mobiletv1";

  public DashboardMobileTv1() {
    super();
  }

  public DashboardMobileTv1(ContentValues values) {
    super(values);
  }

  /**
   * Reads nothing extra for the item at index i, so restored items carry only what the parent
   * sets.
   */
  @Override
  protected void readItemExtras(ContentValues values, int i, DashboardItem item) {

  }

  /**
   * Writes nothing extra for item i into values.
   */
  @Override
  protected void writeItemExtras(DashboardItem item, int i, ContentValues values) {

  }

  @Override
  public String getLayoutId() {
    return LAYOUT_ID;
  }

  @Override
  public Class getViewHolderClass() {
    return MobileTvViewHolder.class;
  }

  @Override
  public ContentValues toContentValues() {
    return super.toContentValues();
  }


  @Override
  public List<DashboardItem> getItems() {
    // Returns the inherited list itself, so changes made through it change this dashboard's items.
    return items;
  }

  @Override
  public void setItems(final List<DashboardItem> pItems) {
    // Stores the given list as it is, null included.
    items = pItems;
  }
}

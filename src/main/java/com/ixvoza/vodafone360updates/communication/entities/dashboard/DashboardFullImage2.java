/*
 * Dashboard variant with layout id "fullimage2", drawn by FullImageOnlyViewHolder. It holds no
 * data of its own, so both its fields and its construction from ContentValues come from Dashboard.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.FullImageOnlyViewHolder;

/**
 * Dashboard {@linkplain Dashboard} with full image layout {@linkplain #LAYOUT_ID}
 *
 */
@JsonObject
public class DashboardFullImage2 extends Dashboard {

  public static final String LAYOUT_ID = "fullimage2";

  public DashboardFullImage2() {
  }

  public DashboardFullImage2(ContentValues values) {
    super(values);
  }

  @Override
  public String getLayoutId() {
    return LAYOUT_ID;
  }

  @Override
  public Class getViewHolderClass() {
    return FullImageOnlyViewHolder.class;
  }

  @Override
  public String toString() {
    // Wraps the parent's text, giving DashboardFullImage2{ followed by the Dashboard text and a
    // closing brace.
    return "DashboardFullImage2{" +
        super.toString() +
        '}';
  }
}

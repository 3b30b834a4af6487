/*
 * Dashboard variant with layout id "news2", drawn by News2ViewHolder. It holds no data of its own,
 * so its fields, its construction from ContentValues and its text form all come from Dashboard.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.News2ViewHolder;

/**
 * Dashboard {@linkplain Dashboard} with news layout {@linkplain #LAYOUT_ID}
 *
 */
@JsonObject
public class DashboardNews2 extends Dashboard {

  public static final String LAYOUT_ID = "news2";

  public DashboardNews2() {
  }

  public DashboardNews2(ContentValues values) {
    super(values);
  }

  @Override
  public String getLayoutId() {
    return LAYOUT_ID;
  }

  @Override
  public Class getViewHolderClass() {
    return News2ViewHolder.class;
  }
}

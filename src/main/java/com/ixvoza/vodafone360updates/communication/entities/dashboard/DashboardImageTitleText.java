/*
 * Dashboard variant with layout id "imagetitletext1", drawn by IconTitleTextViewHolder. It holds
 * no data of its own, so its fields and its construction from ContentValues come from Dashboard.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.IconTitleTextViewHolder;

/**
 * Dashboard {@linkplain Dashboard} with image title text layout {@linkplain #LAYOUT_ID}
 *
 */
@JsonObject
public class DashboardImageTitleText extends Dashboard {

  public static final String LAYOUT_ID = "imagetitletext1";

  public DashboardImageTitleText() {
  }

  public DashboardImageTitleText(ContentValues values) {
    super(values);
  }

  @Override
  public String getLayoutId() {
    return LAYOUT_ID;
  }

  @Override
  public Class getViewHolderClass() {
    return IconTitleTextViewHolder.class;
  }

  @Override
  public String toString() {
    // Wraps the parent's text, giving DashboardImageTitleText{ followed by the Dashboard text and
    // a closing brace.
    return "DashboardImageTitleText{" +
        super.toString() +
        '}';
  }
}

/*
 * Dashboard variant with layout id "dashboardgaugesvalue1", drawn by GaugesValues1ViewHolder. It
 * holds no fields of its own and has only a no-argument constructor, so its instances are built by
 * JSON parsing or created directly.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.GaugesValues1ViewHolder;

/**
 * Dashboard {@linkplain Dashboard} with gauges value layout {@linkplain #LAYOUT_ID}
 *
 */
@JsonObject
public class DashboardGaugesValue1 extends Dashboard {

  public static final String LAYOUT_ID = "dashboardgaugesvalue1";

  public DashboardGaugesValue1() {
  }

  @Override
  public String getLayoutId() {
    return LAYOUT_ID;
  }

  @Override
  public Class getViewHolderClass() {
    return GaugesValues1ViewHolder.class;
  }

  @Override
  public String toString() {
    return super.toString();
  }
}

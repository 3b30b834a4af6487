/*
 * Dashboard variant with layout id "imagetitlegauge1", drawn by ImageGaugeViewHolder, that adds a
 * level string and a list of sub-service strings. The annotations map both fields to JSON. The
 * ContentValues constructor and toContentValues map them to stored values, keeping level under its
 * own key and each list item under a key of its own.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.ImageGaugeViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dashboard {@linkplain Dashboard} with image title gauge layout {@linkplain #LAYOUT_ID}
 *
 */
@JsonObject
public class DashboardImageTitleGauge1 extends Dashboard {

  public static final String LAYOUT_ID = "imagetitlegauge1";
  @JsonField(name = "level")
  private String level;
  @JsonField(name = "subServices")
  private List<String> subServices;

  public DashboardImageTitleGauge1() {
  }

  /**
   * Rebuilds the object from stored values. level is null when its key is absent, and the list is
   * always created, so it is empty rather than null when no item keys exist.
   */
  public DashboardImageTitleGauge1(ContentValues values) {
    super(values);
    level = values.getAsString("level");
    subServices = new ArrayList<String>();
    // Iterates over a copy of the key set instead of the live set.
    Set<String> set = new HashSet<>(values.keySet());
    for (String key : set) {
      // Each key starting with "subServices.", such as "subServices.0", adds its value to the
      // list.
      if (key.startsWith("subServices.")) {
        subServices.add(values.getAsString(key));
      }
    }

  }

  /**
   * Adds level under "level" and each list item under an indexed key, so ["x","y"] becomes
   * subServices.0=x and subServices.1=y; a null list adds no item keys.
   */
  @Override
  public ContentValues toContentValues() {
    ContentValues contentValues = super.toContentValues();
    contentValues.put("level", level);
    if (subServices != null) {
      for (int i = 0; i < subServices.size(); i++) {
        contentValues.put("subServices." + i, subServices.get(i));
      }
    }
    return contentValues;
  }

  @Override
  public String getLayoutId() {
    return LAYOUT_ID;
  }

  @Override
  public Class getViewHolderClass() {
    return ImageGaugeViewHolder.class;
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(final String pLevel) {
    level = pLevel;
  }

  public List<String> getSubServices() {
    return subServices;
  }

  public void setSubServices(final List<String> pSubServices) {
    subServices = pSubServices;
  }

  @Override
  public String toString() {
    return "DashboardImageTitleGauge1{" +
        super.toString() +
        "level='" + level + '\'' +
        ", subServices=" + subServices +
        '}';
  }
}

package com.ixvoza.vodafone360updates.communication.entities.dashboard.items;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A value shown on a numeric dashboard: the value with its unit, a label, and the text to show
 * instead when the server gives one.
 */
@JsonObject
public class ItemValue {

  /**
   * Kept as text even when the JSON holds a number, so no parsing happens here.
   */
  @JsonField
  private String value;
  @JsonField
  private String unit;
  @JsonField
  private String label;
  /**
   * Null unless the server supplies it; nothing here falls back to value and unit.
   */
  @JsonField
  private String displayText;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDisplayText() {
    return displayText;
  }

  public void setDisplayText(String displayText) {
    this.displayText = displayText;
  }
}

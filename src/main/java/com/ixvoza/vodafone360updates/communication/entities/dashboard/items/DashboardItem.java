/*
 * Holds the five fields that DashboardItem$$JsonObjectMapper reads and writes through these
 * accessors; any of them may stay null when the server leaves it out.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard.items;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One entry of a dashboard that shows a list of items (subscriptions, mobile TV channels).
 */
@JsonObject
public class DashboardItem {

  @JsonField
  private String id;
  @JsonField
  private String displayName;
  @JsonField
  private String description;
  @JsonField
  private String note;
  @JsonField
  private DashboardItemLinks links;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * The JSON key "displayName" is read and written through getdisplayName and setdisplayName, so
   * renaming these accessors means changing the mapper with them.
   */
  public String getdisplayName() {
    return displayName;
  }

  public void setdisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public DashboardItemLinks getLinks() {
    return links;
  }

  public void setLinks(DashboardItemLinks links) {
    this.links = links;
  }
}

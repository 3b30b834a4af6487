/*
 * Holds the two links a dashboard item carries, an icon and a web action, as annotated fields
 * whose JSON keys and converter DashboardItemLinks$$JsonObjectMapper follows.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard.items;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.OptionalLinkTypeConverter;

@JsonObject
public class DashboardItemLinks {

  @JsonField(typeConverter = OptionalLinkTypeConverter.class)
  private Link icon;
  /**
   * The JSON key is a relation name, not the field name.
   */
  @JsonField(name = "http://a42.ixvoza.com/rels/a42/cta/web")
  private Link web;

  public Link getIcon() {
    return icon;
  }

  public void setIcon(Link icon) {
    this.icon = icon;
  }

  public Link getWeb() {
    return web;
  }

  public void setWeb(Link web) {
    this.web = web;
  }
}

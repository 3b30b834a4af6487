/*
 * Holds the links attached to a dashboard entry: video and image media, web, call, sms, app store
 * and app launch actions, a campaign link, and an icon. Each field is annotated with its JSON key,
 * and three of them also name a type converter. DashboardLinks$$JsonObjectMapper reads these
 * annotations to parse and write the object. Any field stays null when the JSON omits its key.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard.links;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.CallLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.MandatoryLinkTypeConverter;

@JsonObject
public class DashboardLinks {

  @JsonField(name = "http://a42.ixvoza.com/rels/a42/video")
  private Link video;
  @JsonField(name = "http://a42.ixvoza.com/rels/a42/cta/web")
  private Link web;
  /**
   * call is read and written by CallLinkTypeConverter rather than the plain Link mapper used for
   * video, web, sms and the other unconverted links.
   */
  @JsonField(name = "http://a42.ixvoza.com/rels/a42/cta/call", typeConverter = CallLinkTypeConverter.class)
  private Link call;
  @JsonField(name = "http://a42.ixvoza.com/rels/a42/cta/sms")
  private Link sms;
  @JsonField(name = "http://a42.ixvoza.com/rels/a42/cta/app/store")
  private Link appStore;
  /**
   * icon and image share MandatoryLinkTypeConverter, which the mapper calls for them on output
   * even when the value is null.
   */
  @JsonField(name = "icon", typeConverter = MandatoryLinkTypeConverter.class)
  private Link icon;
  @JsonField(name = "http://a42.ixvoza.com/rels/a42/image", typeConverter = MandatoryLinkTypeConverter.class)
  private Link image;
  @JsonField(name = "http://a42.ixvoza.com/rels/a42/cta/app/launch")
  private Link launch;
  /**
   * The Java name differs from the key, and parsing and writing match only the annotated key
   * string.
   */
  @JsonField(name = "http://a42.ixvoza.com/rels/start-one/cta/campaign")
  private Link campaignXml;

  public Link getVideo() {
    return video;
  }

  public void setVideo(Link video) {
    this.video = video;
  }

  public Link getCampaignXml() {
    return campaignXml;
  }

  public void setCampaignXml(Link campaignXml) {
    this.campaignXml = campaignXml;
  }

  public Link getWeb() {
    return web;
  }

  public void setWeb(Link web) {
    this.web = web;
  }

  public Link getCall() {
    return call;
  }

  public void setCall(Link call) {
    this.call = call;
  }

  public Link getSms() {
    return sms;
  }

  public void setSms(Link sms) {
    this.sms = sms;
  }

  public Link getAppStore() {
    return appStore;
  }

  public void setAppStore(Link appStore) {
    this.appStore = appStore;
  }

  public Link getIcon() {
    return icon;
  }

  public void setIcon(Link icon) {
    this.icon = icon;
  }

  public Link getImage() {
    return image;
  }

  public void setImage(Link image) {
    this.image = image;
  }

  public Link getLaunch() {
    return launch;
  }

  public void setLaunch(Link launch) {
    this.launch = launch;
  }

  @Override
  public String toString() {
    return "DashboardLinks{" +
        "icon=" + icon +
        ", video=" + video +
        ", web=" + web +
        ", call=" + call +
        ", sms=" + sms +
        ", appStore=" + appStore +
        ", launch=" + launch +
        ", image=" + image +
        '}';
  }
}

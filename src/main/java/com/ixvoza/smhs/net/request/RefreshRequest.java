/*
 * Refreshes one dashboard widget by requesting its action target, with a refresh parameter set to
 * the config's mode.
 */
package com.ixvoza.smhs.net.request;

import com.ixvoza.smhs.WidgetConstants;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.net.AppConfig;

public class RefreshRequest extends NetworkRequest {

  public RefreshRequest(AppConfig requestContext, DashboardWidget widget, ViewType viewType) {
    super(widget.getActionTarget(), requestContext, extractRedirectUrl(widget), false, viewType);
    addParam("refresh", requestContext.getMode());
    setAccept(WidgetConstants.CONTENT_TYPE);
  }

  private static String extractRedirectUrl(DashboardWidget widget) {
    // The widget's extra info is passed as the cached tag only when its error code is "ok" and it
    // has a source; otherwise no tag is passed.
    return "ok".equals(widget.getErrorCode()) && widget.getSource() != null ? widget.getExtraInfo() : null;
  }

}

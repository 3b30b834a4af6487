/*
 * Requests the services listing using the config's stored tag. It adds one path segment per module
 * URL in array order, then the device model, mode and app version as query parameters.
 */
package com.ixvoza.smhs.net.request;

import android.content.Context;

import com.ixvoza.smhs.WidgetConstants;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.net.AppConfig;

public class ServicesRequest extends NetworkRequest {

  public ServicesRequest(Context context, AppConfig requestContext, ModuleRecord[] modules, ViewType viewType) {
    super(requestContext.getBaseUrl(context), requestContext, requestContext.getConfigEtag(), false, viewType);
    addPathSegment("services");
    // With an empty array, the path ends at services.
    if (modules.length > 0) {
      for (ModuleRecord item :modules)
        addPathSegment(item.getUrl());
    }
    addParam("tac", requestContext.getDeviceModel());
    addParam("refresh", requestContext.getMode());
    addParam("vfupdates", requestContext.getAppVersion());
    setAccept(WidgetConstants.CONTENT_TYPE);
  }

}

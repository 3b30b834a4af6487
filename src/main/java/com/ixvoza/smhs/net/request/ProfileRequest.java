/*
 * Builds a request for the path base/profile/<api level> that accepts the widget content type. One
 * constructor sends the given value as the cached tag. The other sends no tag and may add a slice
 * segment, giving base/profile/<level>/<slice>.
 */
package com.ixvoza.smhs.net.request;

import android.content.Context;

import com.ixvoza.smhs.WidgetConstants;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;

public class ProfileRequest extends NetworkRequest {

  public ProfileRequest(Context context, AppConfig requestContext, ViewType viewType, String currentValue) {
    super(requestContext.getBaseUrl(context), requestContext, currentValue, false, viewType);
    addPathSegment("profile");
    addPathSegment(requestContext.getApiLevel());
    setAccept(WidgetConstants.CONTENT_TYPE);
  }

  public ProfileRequest(Context context, AppConfig requestContext, String slice, ViewType viewType) {
    super(requestContext.getBaseUrl(context), requestContext, null, false, viewType);
    addPathSegment("profile");
    addPathSegment(requestContext.getApiLevel());
    if (slice != null)
      addPathSegment(slice);
    setAccept(WidgetConstants.CONTENT_TYPE);
  }

}

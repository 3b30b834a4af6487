/*
 * Asks the Vimeo oEmbed endpoint for JSON metadata about one video. No AppConfig is passed, so
 * none of the app's custom headers are added.
 */
package com.ixvoza.smhs.net.request;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.util.Locale;

public class VimeoOembedRequest extends NetworkRequest {

  public VimeoOembedRequest(String videoId, ViewType viewType) {
      super(String.format(Locale.US, "http://vimeo.com/api/oembed.json?url=http://vimeo.com/%s", videoId), null, false, viewType);
      setAccept("application/json");
    }

}

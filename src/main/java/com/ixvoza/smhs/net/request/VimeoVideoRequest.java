/*
 * Fetches one video's JSON record from Vimeo's v2 API, sending no cached tag and none of the app's
 * custom headers.
 */
package com.ixvoza.smhs.net.request;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.util.Locale;

public class VimeoVideoRequest extends NetworkRequest {

    public VimeoVideoRequest(String videoId, ViewType viewType) {
      super(String.format(Locale.US, "http://vimeo.com/api/v2/video/%s.json", videoId), null, false, viewType);
      setAccept("application/json");
    }

}

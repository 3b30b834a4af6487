/*
 * Records playback of a dashboard video widget. It takes a VideoWidget so it can copy the video
 * URL at construction. The tag-based target URI from the parent is kept, and getPayloadMap adds
 * the URL under video-url.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.VideoWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;

import java.util.Map;

/**
 * DBOARD / event
 * 
 */

public class DboardPlayEvent extends DboardAdvBaseEvent {

	private static final long serialVersionUID = -7552448419262541864L;

	public static final String ACTION = "PLAY";
	public static final String PAYLOAD_VIDEOURL = "video-url";

	private String videourl;

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getVideourl() {
		return videourl;
	}

	public DboardPlayEvent(String id, ViewType type, VideoWidget ws) {
		super(id, type, ACTION, ws, false);
		// The URL is copied once here, so later changes to the widget do not reach the event.
		setVideourl(ws.getVideoUrl());
	}

	@Override
	public Map<String, String> getPayloadMap(final AppConfig config) {
		Map<String, String> result = super.getPayloadMap(config);
		result.put(PAYLOAD_VIDEOURL, getVideourl());
		return result;
	}

}

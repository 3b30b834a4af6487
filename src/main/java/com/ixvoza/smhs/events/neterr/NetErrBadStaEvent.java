/*
 * Network-error event whose action is BADSTA; the base class holds its fields and adds them to the
 * payload.
 */
package com.ixvoza.smhs.events.neterr;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class NetErrBadStaEvent extends NetErrBaseEvent {

	private static final long serialVersionUID = -5218847141565585084L;
	
    public static final String ACTION = "BADSTA";

	public NetErrBadStaEvent(String screen, int deviceYear, ViewType viewType, String failingUrl, int errorCode) {
		// The base constructor takes the error code before the failing URL, the reverse of this
		// constructor's order.
		super(screen, deviceYear, viewType, ACTION, errorCode, failingUrl);
	}
	
}

/*
 * Dashboard call event with action CALLVIDEO, whose target URI is the widget's tag because false
 * is passed.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class DboardCallvideoEvent extends DboardAdvBaseEvent {
	private static final long serialVersionUID = -3104036609716688963L;
	
	public static final String ACTION = "CALLVIDEO";
	public DboardCallvideoEvent(String id, ViewType type, DashboardWidget ws) {
		super(id, type, ACTION, ws,false);
	}
	

}

/*
 * Dashboard navigation event with action NAVR. It carries only the base dashboard payload, with no
 * target URI.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class DboardNavrEvent extends DboardBaseEvent {

	

	private static final long serialVersionUID = 336517493927385072L;
	public static final String ACTION = "NAVR";
	
	public DboardNavrEvent(String id, ViewType type, DashboardWidget ws) {
		super(id, type, ACTION, ws);
	}
	

}

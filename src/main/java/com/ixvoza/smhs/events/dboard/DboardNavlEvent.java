/*
 * Dashboard navigation event with action NAVL. It carries only the base dashboard payload, with no
 * target URI.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class DboardNavlEvent extends DboardBaseEvent {

	

	private static final long serialVersionUID = 3263650240765955511L;
	public static final String ACTION = "NAVL";
	
	public DboardNavlEvent(String id, ViewType type, DashboardWidget ws) {
		super(id, type, ACTION, ws);
	}
	

}

/*
 * Dashboard run event with action RUN. Passing false makes its target URI the widget's tag, and no
 * payload fields are added.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * DBOARD / event
 * 
 */

public class DboardRunEvent extends DboardAdvBaseEvent {

	private static final long serialVersionUID = -7552448419262541864L;

	public static final String ACTION = "RUN";

	public DboardRunEvent(String id, ViewType type, DashboardWidget ws) {
		super(id, type, ACTION, ws, false);
	}




}

/*
 * Dashboard update event with action UPDT. Like install, it passes true, so its target URI is the
 * widget's category instead of its tag.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * 
 * DBOARD : UPDT
 */
public class DboardUpdtEvent extends DboardAdvBaseEvent {

	private static final long serialVersionUID = -7913799977641986639L;
	public static final String ACTION = "UPDT";

	public DboardUpdtEvent(String id, ViewType type, DashboardWidget ws) {
		super(id, type, ACTION, ws,true);
	}
	


}

/*
 * Dashboard call event with action CALLURL. Passing false to the parent makes its target URI the
 * widget's tag rather than its category.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class DboardCallurlEvent extends DboardAdvBaseEvent {

	private static final long serialVersionUID = -5533056263317692912L;
	public static final String ACTION = "CALLURL";
	
	/**
	 * @param[in] id
	 * @param[in] type
	 * @param[in] ws
	 */
	public DboardCallurlEvent(final String id, final ViewType type, final DashboardWidget ws) {
		super(id, type, ACTION, ws,false);
	}
	
}

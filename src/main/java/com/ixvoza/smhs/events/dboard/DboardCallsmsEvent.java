/*
 * Dashboard call event with action CALLSMS. Passing false to the parent makes its target URI the
 * widget's tag rather than its category.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class DboardCallsmsEvent extends DboardAdvBaseEvent {

	private static final long serialVersionUID = -2953209918059129402L;
	public static final String ACTION = "CALLSMS";
	/**
	 * @param[in] id
	 * @param[in] type
	 * @param[in] ws
	 */
	public DboardCallsmsEvent(final String id, final ViewType type, final DashboardWidget ws) {
		super(id, type, ACTION, ws,false);
	}


}

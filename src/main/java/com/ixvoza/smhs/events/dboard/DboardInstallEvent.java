/*
 * Dashboard install event with action INSTALL. It passes true, so its target URI is the widget's
 * category instead of its tag, as with update events.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class DboardInstallEvent extends DboardAdvBaseEvent {

	private static final long serialVersionUID = -8171490546884125858L;
	public static final String ACTION = "INSTALL";

	/**
	 * @param[in] id
	 * @param[in] type
	 * @param[in] ws
	 */
	public DboardInstallEvent(final String id, final ViewType type, final DashboardWidget ws) {
		super(id, type, ACTION, ws,true);
	}
	


}

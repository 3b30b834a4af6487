/*
 * Reports that a dashboard has loaded, with the network loading duration and the device year. Both
 * are set in the constructor and can be replaced by setters. getPayloadMap adds them to the
 * dashboard payload. Unlike the app loaded event, the duration arrives already as a string and is
 * sent unchanged, null included.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;

import java.util.Map;

public class DboardLoadedEvent extends DboardBaseEvent {

	public static final String ACTION = "LOADED";
	public static final String PAYLOAD_DEVICE_YEAR = "device-year";
	public static final String PAYLOAD_DURATION_NETWORK = "duration-network";

	private int deviceYear;
	private String durationLoading;

	public void setDeviceYear(int deviceYear) {
		this.deviceYear = deviceYear;
	}

	public void setDurationLoading(String durationLoading) {
		this.durationLoading = durationLoading;
	}

	public String getDurationLoading() {
		return durationLoading;
	}

	public int getDeviceYear() {
		return deviceYear;
	}

	public DboardLoadedEvent(final String id, final int deviceYear, final ViewType type, final DashboardWidget ws,
			final String durationLoading) {
		// The parent constructor runs first and reads the widget. The two fields below are then
		// set after the dashboard data is in place.
		super(id, type, ACTION, ws);
		setDurationLoading(durationLoading);
		setDeviceYear(deviceYear);
	}

	@Override
	public Map<String, String> getPayloadMap(AppConfig config) {
		Map<String, String> result = super.getPayloadMap(config);
		result.put(PAYLOAD_DURATION_NETWORK, getDurationLoading());
		// The int is converted directly, so an unset year is sent as "0".
		result.put(PAYLOAD_DEVICE_YEAR, String.valueOf(deviceYear));
		return result;
	}

}

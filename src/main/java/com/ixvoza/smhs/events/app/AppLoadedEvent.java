/*
 * Records how long app loading took and the device year. Both values are set by the constructor
 * and can be replaced through setters before the payload is built. getPayloadMap reads whatever
 * the fields hold at that moment and adds them as strings to the base payload.
 */
package com.ixvoza.smhs.events.app;

import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.net.AppConfig;

import java.util.Map;

/**
 * APP : LOADED / event
 * 
 */
public class AppLoadedEvent extends AppBaseEvent {

	private static final long serialVersionUID = 946281608920118408L;
	public static final String ACTION = "LOADED";

	public static final String PAYLOAD_DEVICE_YEAR = "device-year";
	public static final String PAYLOAD_DURATION = "duration";

	/**
	 * The default of zero is never seen, because the constructor always assigns this field.
	 */
	private int deviceYear;
	private long duration;

	public void setDeviceYear(int deviceYear) {
		this.deviceYear = deviceYear;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getDeviceYear() {
		return deviceYear;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * @param[in] id
	 * @param[in] type
	 */
	public AppLoadedEvent(final String id, final int deviceYear, final ViewType type, final long duration) {
		super(id, type, ACTION);
		this.deviceYear = deviceYear;
		this.duration = duration;
	}

	@Override
	public Map<String, String> getPayloadMap(final AppConfig config) {
		Map<String, String> result = super.getPayloadMap(config);
		// This is a plain decimal conversion; for example, 2015 becomes "2015".
		result.put(PAYLOAD_DEVICE_YEAR, String.valueOf(deviceYear));
		// The long duration is turned into text by SmapiManager.format rather than String.valueOf,
		// so its text form is whatever that helper produces.
		result.put(PAYLOAD_DURATION, SmapiManager.format(duration));
		return result;
		}

}

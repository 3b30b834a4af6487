/*
 * Reports that the configuration service has finished loading and how long that took. The duration
 * is set once in the constructor and has no setter. getPayloadMap adds it, formatted by
 * SmapiManager, to the base payload.
 */
package com.ixvoza.smhs.events.config;

import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.net.AppConfig;

import java.util.Map;

public class ConfigServiceLoaded extends ConfigBaseEvent {
	private static final long serialVersionUID = -4038271003713081162L;
	public static final String ACTION = "LOADED";

	public static final String PAYLOAD_DURATION = "duration";
	private long duration;
	
	
	public ConfigServiceLoaded(final String id, final ViewType type, final long duration) {
		super(id, type, ACTION);
			this.duration = duration;
	}

	@Override
	public Map<String, String> getPayloadMap(final AppConfig config) {
		Map<String, String> result = super.getPayloadMap(config);
		// Uses the same duration formatting as the app loaded event, so both durations appear in
		// the same text form.
		result.put(PAYLOAD_DURATION, SmapiManager.format(duration));
		return result;
	}


	

}

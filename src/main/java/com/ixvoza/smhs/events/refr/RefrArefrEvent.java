/*
 * Refresh event with action AREFR: besides the duration and success flag kept by the refresh base,
 * it records the device year and adds it to the payload.
 */
package com.ixvoza.smhs.events.refr;

import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.util.Map;

public class RefrArefrEvent extends RefrBaseEvent {

    private static final long serialVersionUID = -4068671003703081162L;

    /**
     * ACTION "AREFR"
     */
    public static final String ACTION = "AREFR";

    /**
     * 
     * Events payload - deviceYear
     */
    public static final String PAYLOAD_DEVICE_YEAR = "device-year";
    
    private int deviceYear;

    /**
     * @param screen
     * @param deviceYear
     * @param viewType
     * @param duration
     * @param success
     */
    public RefrArefrEvent(String screen, int deviceYear, ViewType viewType, long duration, boolean success) {
        // The base stores the duration and passes the flag to setSuccess.
        super(screen, viewType, ACTION, duration, success);
        this.deviceYear = deviceYear;
    }

    /* (non-Javadoc)
     * @see com.ixvoza.smhs.events.BaseEvent#getPayloadMap(AppConfig)
     */
    @Override
    public Map<String, String> getPayloadMap(AppConfig appConfig) {
        Map<String, String> map = super.getPayloadMap(appConfig);
        // This is added after the base entries, so the payload holds the formatted duration plus
        // the device year as a decimal string, e.g. 2015 becomes "2015".
        map.put(PAYLOAD_DEVICE_YEAR, String.valueOf(deviceYear));
        return map;
    }

}

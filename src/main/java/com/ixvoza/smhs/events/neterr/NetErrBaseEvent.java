/*
 * Common base for network-error events: it fixes the event type to NETERR, stores a failing URL,
 * an error code and a device year, and adds them to the payload map. Each subclass supplies its
 * action through the protected constructor, which forwards screen, view type, event type and
 * action to BaseEvent. getPayloadMap takes the map built by BaseEvent and then puts three extra
 * string entries into it.
 */
package com.ixvoza.smhs.events.neterr;

import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.util.Map;

public abstract class NetErrBaseEvent extends BaseEvent {

    private static final long serialVersionUID = 7948850842435210347L;

    /**
     * Keys under which getPayloadMap stores the error code, device year and failing URL.
     */
    public static final String PAYLOAD_ERRORCODE   = "error-code";

    public static final String PAYLOAD_DEVICE_YEAR   = "device-year";

    public static final String PAYLOAD_FAILINGURL   = "failing-url";
    
    /**
     * EVENT_TYPE
     */
    public static final String EVENT_TYPE = "NETERR";

    private String failingUrl;
    private int errorCode;
    private int deviceYear;

    /**
     * @param deviceYear the deviceYear to set
     */
    public void setDeviceYear(int deviceYear) {
        this.deviceYear = deviceYear;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param failingUrl the failingUrl to set
     */
    public void setFailingUrl(String failingUrl) {
        this.failingUrl = failingUrl;
    }

    /**
     * @return the failingUrl
     */
    public String getFailingUrl() {
        return failingUrl;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }
    
    /**
     * @return int get deviceYear
     */
    public int getDeviceYear() {
        return deviceYear;
    }

    /**
     * 
     * @param screen
     * @param deviceYear
     * @param viewType
     * @param action
     * @param errorCode
     * @param failingUrl
     */
    protected NetErrBaseEvent(String screen, int deviceYear, ViewType viewType, String action, int errorCode, String failingUrl) {
        super(screen, viewType, EVENT_TYPE, action);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
        this.deviceYear = deviceYear;
    }
    
    /* (non-Javadoc)
     * @see com.ixvoza.smhs.events.BaseEvent#getPayloadMap(AppConfig)
     */
    @Override
    public Map<String, String> getPayloadMap(AppConfig appConfig) {
        // The entries below go into the map from BaseEvent, so a key equal to one of its keys
        // would replace that value.
        Map<String, String> map = super.getPayloadMap(appConfig);
        map.put(PAYLOAD_FAILINGURL, this.getFailingUrl());
        // Numbers are stored as decimal strings; for example, error code -2 becomes "-2".
        map.put(PAYLOAD_ERRORCODE, String.valueOf(this.getErrorCode()));
        // This reads the field directly, while the two lines above go through the getters, so a
        // subclass that overrides getDeviceYear does not change this entry.
        map.put(PAYLOAD_DEVICE_YEAR, String.valueOf(this.deviceYear));
        return map;
    }

}

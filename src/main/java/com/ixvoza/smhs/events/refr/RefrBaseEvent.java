package com.ixvoza.smhs.events.refr;

import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;

import java.util.Map;

/**
 * Base for "REFR" events. Carries a duration and a success flag, and the duration is always added
 * to the payload.
 */
public abstract class RefrBaseEvent extends BaseEvent {

    private static final long serialVersionUID = -7409168481223116548L;

    /**
     * Events payload - duration.
     */
    public static final String PAYLOAD_DURATION = "duration";
    
    
    private long duration;
    
    /**
     * EVENT_TYPE
     */
    public static final String EVENT_TYPE = "REFR";

    /**
     * @param screen
     * @param viewType
     * @param action
     * @param duration
     * @param success
     */
    protected RefrBaseEvent(String screen, ViewType viewType, String action, long duration, boolean success) {
        super(screen, viewType, EVENT_TYPE, action);
        this.duration = duration;
        // The success flag is set only after the parent constructor has run, because setSuccess
        // works on state that BaseEvent owns.
        setSuccess(success);
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(long duration) {
        // A later change to the duration affects the next payload that is built, not any payload
        // built earlier.
        this.duration = duration;
    }
    
    /**
     * @return the duration of the response
     */
    public long getDuration() {
        return this.duration;
    }

    /* (non-Javadoc)
     * @see com.ixvoza.smhs.events.BaseEvent#getPayloadMap(AppConfig)
     */
    @Override
    public Map<String, String> getPayloadMap(AppConfig appConfig) {
        Map<String, String> map = super.getPayloadMap(appConfig);
        // The duration is formatted by SmapiManager.format rather than String.valueOf, so its text
        // form depends on that method.
        map.put(PAYLOAD_DURATION, SmapiManager.format(this.getDuration()));
        return map;
    }

}

/*
 * Refresh event with action MREFR; it adds no fields, so its payload carries only what the refresh
 * base and BaseEvent put there, including the formatted duration.
 */
package com.ixvoza.smhs.events.refr;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class RefrMrefrEvent extends RefrBaseEvent {

    private static final long serialVersionUID = 6290392625690769690L;

    /**
     * ACTION "MREFR"
     */
    public static final String ACTION = "MREFR";

    /**
     * @param screen
     * @param viewType
     * @param duration
     * @param success
     */
    public RefrMrefrEvent(String screen, ViewType viewType, long duration, boolean success) {
        super(screen, viewType, ACTION, duration, success);
    }

}

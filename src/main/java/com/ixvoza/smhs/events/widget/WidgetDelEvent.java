package com.ixvoza.smhs.events.widget;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * Widget event with action "DEL". The payload comes entirely from BaseEvent.
 */
public class WidgetDelEvent extends WidgetBaseEvent {

	private static final long serialVersionUID = 5184581798665824262L;
	
	/**
	 * User chose "Delete widget" to delete widget
	 */
	public static final String ACTION = "DEL";


    /**
     * @param screen
     * @param viewType
     */
    public WidgetDelEvent(String screen, ViewType viewType) {
        // The event type "WIDGET" is set by the base class.
        super(screen, viewType, ACTION);
    }

}

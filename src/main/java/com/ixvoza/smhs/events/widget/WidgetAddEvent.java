package com.ixvoza.smhs.events.widget;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * Widget event with action "ADD". The payload comes entirely from BaseEvent.
 */
public class WidgetAddEvent extends WidgetBaseEvent {

	private static final long serialVersionUID = 1005612777572327969L;

	/**
	 * When new widget is added.
	 */
	public static final String ACTION = "ADD";

	
    /**
     * @param screen
     * @param viewType
     */
	public WidgetAddEvent(String screen, ViewType viewType) {
		// The event type "WIDGET" is set by the base class.
		super(screen, viewType, ACTION);
	}

}

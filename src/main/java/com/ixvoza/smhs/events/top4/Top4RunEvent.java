package com.ixvoza.smhs.events.top4;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * Top 4 event with action "RUN". It has the same payload as the other Top 4 events and differs
 * only in the action.
 */
public class Top4RunEvent extends Top4BaseEvent {

	private static final long serialVersionUID = 8886659813230934715L;

	/**
	 * ACTION
	 */
    public static final String ACTION = "RUN";
	
    /**
     * @param screen
     * @param viewType
     * @param top4AppNumber
     * @param label
     * @param targetUri
     */
    public Top4RunEvent(String screen, ViewType viewType, int top4AppNumber, String label, String targetUri) {
        // The arguments are passed through unchanged.
        super(screen, viewType, ACTION, top4AppNumber, label, targetUri);
    }

}

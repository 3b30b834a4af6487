package com.ixvoza.smhs.events.top4;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * Top 4 event with action "UPDT". It has the same payload as the other Top 4 events and differs
 * only in the action.
 */
public class Top4UpdtEvent extends Top4BaseEvent {

	private static final long serialVersionUID = -6244479771567681726L;

	/**
	 * ACTION
	 */
    public static final String ACTION = "UPDT";
	
    /**
     * @param screen
     * @param viewType
     * @param top4AppNumber
     * @param label
     * @param targetUri
     */
    public Top4UpdtEvent(String screen, ViewType viewType, int top4AppNumber, String label, String targetUri) {
        // The arguments are passed through unchanged.
        super(screen, viewType, ACTION, top4AppNumber, label, targetUri);
    }

}

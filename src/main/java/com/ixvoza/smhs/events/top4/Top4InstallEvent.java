/*
 * Top-four-apps event with action INSTALL; the base stores the app number, label and target URI
 * and reports them, the number as a dashboard name such as TOP4APPS:2.
 */
package com.ixvoza.smhs.events.top4;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

public class Top4InstallEvent extends Top4BaseEvent {

	private static final long serialVersionUID = 5881565727958209470L;

	/**
	 * ACTION
	 */
    public static final String ACTION = "INSTALL";
	
    /**
     * @param screen
     * @param viewType
     * @param top4AppNumber
     * @param label
     * @param targetUri
     */
    public Top4InstallEvent(String screen, ViewType viewType, int top4AppNumber, String label, String targetUri) {
        super(screen, viewType, ACTION, top4AppNumber, label, targetUri);
    }

}

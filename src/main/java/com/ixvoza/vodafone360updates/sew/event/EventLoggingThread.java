/*
 * Logs one Event through SecLib.logEvent on its own thread, so the caller does not wait for it.
 * Any exception is caught and written to Logger, so it never escapes the thread.
 */
package com.ixvoza.vodafone360updates.sew.event;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

final class EventLoggingThread extends Thread {
	final Event event;

	EventLoggingThread(Event event) {
		super();
		this.event = event;
	}

	@Override
	public void run() {
		try {
			Logger.log("SMAPIReportingController: Logged Event(" + event + ")");
			SecLib.logEvent(event);
		} catch (Exception e) {
			Logger.log("SMAPIReportingController: Caught exception(" + e
					+ ") message(" + e.getMessage() + ")");
			Logger.log(e);
		}
	}
}

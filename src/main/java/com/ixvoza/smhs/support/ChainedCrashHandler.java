/*
 * Logs an uncaught exception as fatal, then passes it on to Logger.defaultHandler when one is set,
 * so that handler still runs.
 */
package com.ixvoza.smhs.support;

final class ChainedCrashHandler implements Thread.UncaughtExceptionHandler {
	public void uncaughtException(Thread thread, Throwable e) {
		Logger.logExceptionWithMessage(e, "FATAL EXCEPTION");
		if(Logger.defaultHandler != null) {
			Logger.defaultHandler.uncaughtException(thread, e);
		}
	}
}

/*
 * Logs an uncaught exception as fatal and then ends the process with exit status 10.
 */
package com.ixvoza.smhs.support;

final class CrashExitHandler implements Thread.UncaughtExceptionHandler {
	public void uncaughtException(Thread thread, Throwable e)
	{
		Logger.logExceptionWithMessage(e, "FATAL EXCEPTION");
		System.exit(10);
	}
}

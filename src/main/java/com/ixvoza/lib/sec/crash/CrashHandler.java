/*
 * Installs a process-wide uncaught-exception handler that reports a crash as an internal
 * "Application Crash" event through SecLib. It then passes the crash to the handler that was the
 * default before installation. Reporting is skipped while the LifecycleCache reports sleeping.
 */
package com.ixvoza.lib.sec.crash;

import android.content.Context;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.exception.SecProtocolException;
import com.ixvoza.lib.sec.util.SecLog;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

   private static CrashHandler instance = null;

   private Thread.UncaughtExceptionHandler defaultHandler = null;

   private Context context = null;

   private CrashHandler(Context context) {
      this.context = context;
      this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
   }

   /**
    * Synchronized so only the first call creates and registers the handler; later calls, even with
    * another context, change nothing.
    */
   public static synchronized void install(Context context) {
      if (CrashHandler.instance == null) {
         CrashHandler.instance = new CrashHandler(context);
         Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
      }
   }

   @Override
   public void uncaughtException(Thread thread, Throwable throwable) {
      try {
         LifecycleCache cache = new LifecycleCache(this.context);
         if (cache.isSleeping()) {
            // A sleeping library reports nothing but still hands the crash to the previous handler.
            if (this.defaultHandler != null) {
               this.defaultHandler.uncaughtException(thread, throwable);
            }
            return;
         }
         // The exception counter is raised only for crashes that are reported.
         cache.incrementExceptionCounter();

         Event crash = Event.createInternalEvent("Application Crash", throwable);
         SecLib.restore(this.context);
         SecLib.logEvent(crash);

      } catch (IllegalStateException iex) {
         // Only these two exception types are logged and swallowed, so the previous handler still
         // receives the crash after them.
         SecLog.logDebug("Ignoring IllegalStateException: " + iex.getMessage());

      } catch (SecProtocolException pex) {
         SecLog.logDebug("Ignoring SecProtocolException: " + pex.getMessage());
      }

      if (this.defaultHandler != null) {
         this.defaultHandler.uncaughtException(thread, throwable);
      }
   }
}

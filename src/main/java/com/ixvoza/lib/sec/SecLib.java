package com.ixvoza.lib.sec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvoza.lib.sec.crash.CrashHandler;
import com.ixvoza.lib.sec.config.ConfigStore;
import com.ixvoza.lib.sec.service.SecLibApi;
import com.ixvoza.lib.sec.service.SecLibService;
import com.ixvoza.lib.sec.util.SdkChecker;
import com.ixvoza.lib.sec.util.SecLog;

/**
 * Convenience class to expose the public APIs available to client code. This class delegates
 * the job to the appropriate class, mainly {@link SecLibService}.
 */
public final class SecLib {
   /**
    * Created once by applyConfig; every public call is ignored with a log line while it is null.
    */
   private static SecLibApi service = null;
   private static boolean debugEnabled = false;

   /**
    * Configure the SecLib.
    *
    * @param context     the Application context.
    * @param environment the environment to use for events and SEC access.
    * @param clientId    the client id of the app, if applicable.
    * @param clientSecret the client secret of the app, if applicable.
    * @param logging     flag to enable the logging of activity by this library.
    * @param testMode    flag to enable the test mode of this library.
    */
   public static void init(final Context context, Environment environment, String clientId, String clientSecret, boolean logging, boolean testMode) {
      initWithAppId(context, environment, clientId, clientSecret, logging, testMode, null);
   }

   /**
    * Configure the SecLib.
    *
    * @param context     the Application context.
    * @param environment the environment to use for events and SEC access.
    * @param clientId    the client id of the app, if applicable.
    * @param clientSecret the client secret of the app, if applicable.
    * @param logging     flag to enable the logging of activity by this library.
    * @param testMode    flag to enable the test mode of this library.
    * @param appId       optional appId to use. If set to null the package name will be used as default.
    */
   public static void initWithAppId(final Context context, Environment environment, String clientId, String clientSecret, boolean logging, boolean testMode, String appId) {
      if (context == null) {
         throw new IllegalArgumentException("context must not be NULL");
      }
      if (environment == null) {
         throw new IllegalArgumentException("environment must not be NULL");
      }

      // Stored first so later calls can log even if setup stops here.
      debugEnabled = logging;

      // On unsupported SDK levels the library stays unconfigured and all later calls are no-ops.
      if (!SdkChecker.isUnsupportedSdk(logging)) {
         final PackageManager pm = context.getPackageManager();

         try {
            final PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Example: package "com.app" with no appId gives an app id of "android:com.app".
            final String id = (appId == null ? pkgInfo.packageName : appId);
            final SecConfig config = new SecConfig(
                    "android:" + id,
                    pkgInfo.versionName + "[" + pkgInfo.versionCode + "]",
                    environment,
                    clientId,
                    clientSecret,
                    logging,
                    testMode
            );
            final ConfigStore store = new ConfigStore(context);
            // Compared before saving, so the previous stored version can still be read.
            String priorVersion = store.findChangedVersion(config);
            store.saveConfiguration(config);
            applyConfig(context.getApplicationContext(), config);

            // Only set when a stored version differs, so the first install logs no upgrade event.
            if (priorVersion != null) {
               SecLib.logEvent(Event.createInternalEvent("application-upgrade", null)
                            .addAttribute("x-vf-trace-source-prior-version", priorVersion)
                            .addAttribute("initialized-for", (clientId != null && clientSecret != null) ? "apix" : "sec"));
            }

            SecLog.logIfFailed("SecLib configured for the [" + environment.name() + "] environment", config);
         } catch (PackageManager.NameNotFoundException e) {
            // Our own package must be found, so failure means the context is wrong.
            throw new IllegalStateException("Invalid Context", e);
         }
      }
   }

   /**
    * Restore the SecLib from the stored configuration.
    *
    * @param context the Application context.
    */
   public static void restore(final Context context) {
      if (context == null) {
         throw new IllegalArgumentException("context must not be NULL");
      }

      // Restores only if not configured in this process yet; after a process restart the stored
      // settings are used.
      if (!SdkChecker.isUnsupportedSdk(debugEnabled) && service == null) {
         final ConfigStore store = new ConfigStore(context);

         // Restoring before any init has been saved is an error.
         if (!store.isConfigured()) {
            throw new IllegalStateException("Library has not yet been setup");
         }

         applyConfig(context.getApplicationContext(), store.loadConfiguration());
      }
   }

   /**
    * Set the user id and region information on the library.
    *
    * @param userId      the client specified identifier to uniquely identify the user.
    * @param region      the client specified region the user falls within.
    */
   public static void setUser(String userId, String region) {
      if (service == null) {
         SecLog.logIf("Error: SecLib.init() must be called before SecLib.setUser()", debugEnabled);
         return;
      }

      service.setUser(userId, region);
   }

   /**
    * Set the region on the library.
    *
    * @param region      the client specified region the user falls within.
    */
   public static void setRegion(String region) {
      if (service == null) {
         SecLog.logIf("Error: SecLib.init() must be called before SecLib.setRegion()", debugEnabled);
         return;
      }

      // The region is passed on through setToken.
      service.setToken(region);
   }

   /**
    * Submit events to the service for analysis.
    *
    * @param event the event data that needs to be logged.
    */
   public static void logEvent(final Event event) {
      if (service == null) {
         SecLog.logIf("Error: SecLib.init() must be called before SecLib.logEvent()", debugEnabled);
         return;
      }

      // The event is recycled once handed over, so the caller must not touch it afterwards.
      service.logEvent(event);

      if (event != null) {
         event.recycle();
      }
   }

   /**
    * Force the upload of all logged event data to the service.
    */
   public static void flush() {
      if (service == null) {
         SecLog.logIf("Error: SecLib.init() must be called before SecLib.flush()", debugEnabled);
         return;
      }

      service.flush();
   }

   /**
    * Upload all logged event data to the service as a blocking call.
    */
   public static void blockingLogUpload() {
      if (service == null) {
         SecLog.logIf("Error: SecLib.init() must be called before SecLib.blockingLogUpload()", debugEnabled);
         return;
      }

      service.blockingLogUpload();
   }

   /**
    * Disable the collection of certain fields.
    *
    * @param imei    flag to disable the collection of the IMEI field only.
    * @param imsi    flag to disable the collection of the IMSI field only.
    * @param tac     flag to disable the collection of the TAC field only.
    * @param androidId flag to disable the collection of the Android ID field only.
    */
   public static void setDisabledFields(boolean imei, boolean imsi, boolean tac, boolean androidId) {
      if (service == null) {
         SecLog.logIf("Error: SecLib.init() must be called before SecLib.setDisabledFields()", debugEnabled);
         return;
      }

      service.setDisabledFields(imei, imsi, tac, androidId);
   }

   /**
    * Reuses the existing service and only swaps its settings, so calling init again does not
    * create a second service.
    */
   private static void applyConfig(Context context, SecConfig config) {
      if (context == null) {
         throw new IllegalArgumentException("context must not be NULL");
      }
      if (config == null) {
         throw new IllegalArgumentException("configuration must not be NULL");
      }

      // The crash handler is only installed in test mode.
      if (config.isTestMode()) {
         CrashHandler.install(context);
      }

      if (service == null) {
         service = new SecLibService(context);
      }

      service.setConfiguration(config);
   }
}

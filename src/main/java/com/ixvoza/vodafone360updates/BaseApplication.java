/*
 * Sets up the app's state for the whole process and hands it to screens and services. onCreate
 * starts logging, detects whether the app is installed as a system client and then runs
 * initialize. In every process, initialize opens the database and reporting. Outside the ":login"
 * process it also builds the controllers, image loaders, LoganSquare converters, widget, a
 * connectivity receiver on newer Android and the startup tasks. Shared helpers are created lazily
 * by synchronized getters, so the first caller builds each one and later callers get the same
 * instance, while sync progress is tracked here and forwarded to the default EventBus.
 */
package com.ixvoza.vodafone360updates;

import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.pollux.PolluxBuildInfo;
import com.ixvoza.smhs.StartWidget;
import com.ixvoza.vodafone360updates.agent.SyncCoordinator;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.agent.SyncTrigger;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.CatalogueItemBaseTypeConverter;
import com.ixvoza.vodafone360updates.communication.socontroller.SOCommunicationController;
import com.ixvoza.vodafone360updates.controller.ApplicationController;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;
import com.ixvoza.vodafone360updates.imagesync.HomeSyncManager;
import com.ixvoza.vodafone360updates.imagesync.ImageSyncManager;
import com.ixvoza.vodafone360updates.push.PushCommandBase;
import com.ixvoza.vodafone360updates.push.PushCommandConverter;
import com.ixvoza.vodafone360updates.receivers.ConnectivityBroadcastReceiver;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.AppLifecycleTracker;
import com.ixvoza.vodafone360updates.utils.CoexistenceProviderClient;
import com.ixvoza.vodafone360updates.utils.EnvironmentConfig;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.StartupInitializer;
import com.ixvoza.vodafone360updates.utils.StartupTasks;
import com.ixvoza.vodafone360updates.utils.TypefaceUtil;
import com.ixvoza.vodafone360updates.utils.badges.BadgeProviderManager;
import com.ixvoza.vodafone360updates.utils.helpers.CoExistenceHelper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.logtag.LogTagProvider;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract because subclasses must supply initLogging, which onCreate calls before its own first
 * log line. Subclasses may also override the hooks that return fixed answers here, such as
 * isFeatureEnabled, isSetupWizardCompleted, getInstallServiceClasses and getSyncServiceClasses.
 */
public abstract class BaseApplication extends Application implements LogTagProvider {
   /**
    * Boxed so that null can mean "not yet detected". onCreate fills it at startup, and
    * isSystemClient() detects on first use if it is still null.
    */
   protected Boolean systemClient;
   /**
    * Set by onSyncStarted and cleared only when a finished event arrives; while it is true,
    * repostLastUserSyncEvent posts nothing.
    */
   private boolean syncRunning;
   /**
    * Holds the last finished event only when the user triggered it; a finished event with any
    * other trigger clears it.
    */
   private SyncDataEvent lastUserSyncEvent;
   /**
    * The most recent event of any kind, finished or in progress, returned by getLastSyncEvent.
    */
   private SyncDataEvent lastSyncEvent;
   private boolean appVisible;
   /**
    * These helpers start as null and are built on first access by the synchronized getters below.
    */
   private DatabaseHelper databaseController;
   private ApplicationController applicationController;
   private ImageSyncManager communicationManager;
   private HomeSyncManager clientRegistry;
   private SyncCoordinator syncCoordinator;
   private AppLifecycleTracker lifecycleTracker;
   private Map<String, String> cachedValues = new HashMap();
   private String currentScreen;
   /**
    * Guards onScreenShown so the client_opened report is sent at most once per process; initialize
    * resets it to false.
    */
   private boolean clientOpenedSent;
   /**
    * onScreenShown passes the stored entry source only once setEntrySource has been called; before
    * that it reports null.
    */
   private boolean hasEntrySource;
   private String entrySource;
   /**
    * Must be set through setStartupTime before the final screen is shown, because onScreenShown
    * measures the elapsed time from it.
    */
   private long startupTime;
   /**
    * Cached result of checkLoginProcess. When it is true, initialize skips most of its setup and
    * HugoApplication skips its own steps too.
    */
   private boolean loginProcess;
   /**
    * Two separate loader instances, each created on first request; initialize creates both up
    * front outside the login process.
    */
   private ImageLoader imageLoader;
   private ImageLoader secondaryImageLoader;

   /**
    * Logging must be ready first, because every step after it writes log lines through log().
    */
   @Override
   public void onCreate() {
      super.onCreate();
      this.initLogging();
      // Logs a fixed build timestamp, both formatted with Logger.dateFormat and as raw
      // milliseconds.
      this.log("Build: PROD: " + Logger.dateFormat.format(Long.valueOf(1498642336931L)) + " (" + 1498642336931L + ")");
      // Detection runs once here and is cached; isSystemClient(true) runs it again on demand.
      this.systemClient = Boolean.valueOf(this.detectSystemClient());
      this.hasSystemPermission();
      // Below API 21 the SERIF typeface field is pointed at the bundled Roboto Medium font; newer
      // versions skip this step.
      if(Build.VERSION.SDK_INT < 21) {
         TypefaceUtil.setTypefaceField(this.getApplicationContext(), "SERIF", "fonts/Roboto-Medium.ttf");
      }

      // Runs last, once logging and system-client detection are in place.
      this.initialize();
   }

   abstract void initLogging();

   /**
    * The process is decided first. The database and reporting start in every process, and the rest
    * runs only outside the ":login" process.
    */
   protected void initialize() {
      // Computed before anything else so each step below can branch on it.
      this.loginProcess = this.checkLoginProcess();
      this.clientOpenedSent = false;
      // Opens the database first; if it cannot be opened, the process exits inside
      // getDatabaseController.
      this.getDatabaseController();
      // Reporting is initialised with the current environment in every process, including
      // ":login".
      SmapiController.initialize(this);
      SmapiController.getInstance().initSmapi(EnvironmentConfig.getEnvironment());
      // In the login process only the steps above run. The lazy getters still build their objects
      // on first use if anything calls them there.
      if(!this.loginProcess) {
         this.getApplicationController();
         StartupInitializer.init(this);
         AutoUpdateManager.connect(this);
         this.importClientSettings();
         this.getImageLoader();
         this.getSecondaryImageLoader();
         // Registered globally on LoganSquare, so later parsing or serialising of
         // CatalogueItemBase and PushCommandBase values goes through these converters.
         LoganSquare.registerTypeConverter(CatalogueItemBase.class, new CatalogueItemBaseTypeConverter());
         LoganSquare.registerTypeConverter(PushCommandBase.class, new PushCommandConverter());
         StartWidget.init(this, false);
         this.log("Widget Version: " + StartWidget.getVersion());
         // Above API 23 the receiver for the CONNECTIVITY_CHANGE action is registered in code on
         // the application, as the log line states.
         if(Build.VERSION.SDK_INT > 23) {
            this.log("This Android version, no longer supports connectivity change receivers in the manifest. Registering it manually.");
            ConnectivityBroadcastReceiver receiver = new ConnectivityBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            this.registerReceiver(receiver, intentFilter);
         }

         // StartupTasks must be initialised with this application before getInstance() is used to
         // start it.
         StartupTasks.init(this);
         StartupTasks.getInstance().start();
         // Resets jobs marked as started, once per process start and after the database is open.
         this.getDatabaseController().getJobController().resetStartedJobs();
         this.getLifecycleTracker().register(this);
         this.log("Pollux Version Code: " + PolluxBuildInfo.getVersionCode() + " Version Name: " + PolluxBuildInfo.getVersionName());
         new com.ixvoza.vodafone360updates.utils.PolluxManager().initializePollux(this);
      }

   }

   // True when this instance runs in the separate ":login" process.
   private boolean checkLoginProcess() {
      // Finds this process by pid among the running app processes, then compares that entry's name
      // with the package name plus ":login".
      int myPid = Process.myPid();
      boolean result = false;
      Iterator iterator = ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();

      // The inner do-while skips entries with other pids. An entry with this pid but another name
      // keeps the scan going, and running out of entries returns false.
      while(true) {
         ActivityManager.RunningAppProcessInfo info;
         String processName;
         do {
            if(!iterator.hasNext()) {
               return result;
            }

            info = (ActivityManager.RunningAppProcessInfo)iterator.next();
         } while(info.pid != myPid);

         processName = info.processName;
         if(!TextUtils.isEmpty(processName) && processName.equals(this.getPackageName() + ":login")) {
            result = true;
            return result;
         }
      }
   }

   /**
    * Synchronized lazy creation means concurrent first calls from different threads still share
    * one instance; the getters below follow the same pattern.
    */
   public synchronized ImageLoader getImageLoader() {
      if(this.imageLoader == null) {
         this.imageLoader = new ImageLoader(this);
      }

      return this.imageLoader;
   }

   public synchronized ImageLoader getSecondaryImageLoader() {
      if(this.secondaryImageLoader == null) {
         this.secondaryImageLoader = new ImageLoader(this);
      }

      return this.secondaryImageLoader;
   }

   public synchronized ImageSyncManager getCommunicationManager() {
      if(this.communicationManager == null) {
         // The sync manager is built around a new SOCommunicationController bound to this
         // application.
         this.communicationManager = new ImageSyncManager(this, new SOCommunicationController(this));
      }

      return this.communicationManager;
   }

   /**
    * The catalogue store and sync manager shared by the screens and services of this process.
    */
   public synchronized HomeSyncManager getClientRegistry() {
      if(this.clientRegistry == null) {
         this.clientRegistry = new HomeSyncManager(this);
      }

      return this.clientRegistry;
   }

   public synchronized SyncCoordinator getSyncCoordinator() {
      if(this.syncCoordinator == null) {
         this.syncCoordinator = new SyncCoordinator();
      }

      return this.syncCoordinator;
   }

   public synchronized ApplicationController getApplicationController() {
      if(this.applicationController == null) {
         // Built with the application context rather than with this object.
         this.applicationController = new ApplicationController(this.getApplicationContext());
      }

      return this.applicationController;
   }

   public synchronized AppLifecycleTracker getLifecycleTracker() {
      if(this.lifecycleTracker == null) {
         this.lifecycleTracker = new AppLifecycleTracker();
      }

      return this.lifecycleTracker;
   }

   public boolean hasSystemPermission() {
      boolean granted = false;
      // Checks INSTALL_PACKAGES for the fixed package name com.ixvoza.vodafone360updates; a result
      // of 0 counts as granted.
      int permission = this.getPackageManager().checkPermission("android.permission.INSTALL_PACKAGES", "com.ixvoza.vodafone360updates");
      if(permission == 0) {
         granted = true;
      }

      if(granted) {
         this.log("Has system permission?: YES");
      } else {
         this.log("Has system permission?: NO ");
      }

      return granted;
   }

   /**
    * Unboxes the cached value, so with refresh set to false it needs detection to have run
    * already. The no-argument form detects when nothing is cached.
    */
   public boolean isSystemClient(boolean refresh) {
      if(refresh) {
         this.systemClient = Boolean.valueOf(this.detectSystemClient());
      }

      return this.systemClient.booleanValue();
   }

   public boolean isSystemClient() {
      return this.systemClient == null?this.isSystemClient(true):this.systemClient.booleanValue();
   }

   public boolean isSleepModeEnabled() {
      return AppSettings.getBoolean(this, "setting.snow.sleep_mode_enabled");
   }

   // Reads a hidden android.os.SystemProperties value through reflection.
   private String getSystemProperty(String key, String defaultValue) {
      // Starts from defaultValue, which is returned unchanged if the reflective lookup or call
      // throws.
      String value = defaultValue;

      try {
         Class propertiesClass = Class.forName("android.os.SystemProperties");
         Method getMethod = propertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
         if(getMethod != null) {
            // Invoked as a static method, with a null receiver.
            value = (String)getMethod.invoke((Object)null, new Object[]{key, defaultValue});
            this.log("Retrieved property(" + key + ":" + value + ").");
         } else {
            this.log("Method does not exist.");
         }
      } catch (Exception e) {
         this.log("Invoke of SystemProperties.get() failed.", e);
      }

      return value;
   }

   /**
    * Three paths decide the result. On HTC devices the ro.product.version property is used;
    * elsewhere it is ro.build.target_operator; and when that is neither "open" nor "vdf", the
    * app's install flags decide. For example, a non-HTC device whose target operator is "VDF"
    * matches case-insensitively and returns true without looking at the flags.
    */
   protected boolean detectSystemClient() {
      boolean systemInstalled = false;
      if(Build.MANUFACTURER.equalsIgnoreCase("htc")) {
         this.log("HTC manufacturer. Check for system client is done by verifying a System property.");
         String productVersion = this.getSystemProperty("ro.product.version", "");
         this.log("Value returned(" + productVersion + ").");
         // On HTC only a value containing "401" makes it a vanilla client; any other value,
         // including the default returned on failure, counts as system installed.
         if(productVersion != null && productVersion.contains("401")) {
            this.log("Updates will be Vanilla client.");
         } else {
            this.log("Updates is system installed.");
            systemInstalled = true;
         }
      } else {
         String targetOperator = this.getSystemProperty("ro.build.target_operator", "");
         this.log("Target operator: " + targetOperator);
         if("open".equalsIgnoreCase(targetOperator)) {
            this.log("Updates is Vanilla client.");
            systemInstalled = false;
         } else if("vdf".equalsIgnoreCase(targetOperator)) {
            this.log("Updates is system installed.");
            systemInstalled = true;
         } else {
            this.log("Use conventional method.");
            // Used only when the operator property gives no answer; the flags come from this app's
            // own ApplicationInfo.
            int flags = this.getApplicationInfo().flags;
            // FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP
            if((flags & 0x81) != 0) {
               systemInstalled = true;
            }

            if(systemInstalled) {
               this.log("Updates is system installed.");
            } else {
               this.log("Updates is Vanilla client.");
            }
         }
      }

      return systemInstalled;
   }

   /**
    * Builds an id from the first signing certificate: its serial number in decimal, a space, then
    * the issuer's X.500 name. If the package is not found or the certificate cannot be parsed, it
    * logs the error and returns an empty string.
    */
   public String getCertificateId() {
      PackageManager packageManager = this.getPackageManager();
      String packageName = this.getPackageName();
      String certificateId = "";

      try {
         byte[] signature = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
         ByteArrayInputStream stream = new ByteArrayInputStream(signature);
         X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X509").generateCertificate(stream);
         String serialNumber = certificate.getSerialNumber().toString();
         String issuer = certificate.getIssuerX500Principal().getName().toString();
         certificateId = serialNumber + " " + issuer;
      } catch (PackageManager.NameNotFoundException e) {
         this.log("Name not found exception: " + e.getMessage());
      } catch (CertificateException e) {
         this.log("Certificate exception: " + e.getMessage());
      }

      return certificateId;
   }

   /**
    * Returns the shared helper. The first call opens the database and exits the whole process with
    * status -1 if opening fails, so callers never receive an unopened helper.
    */
   public synchronized DatabaseHelper getDatabaseController() {
      DatabaseHelper controller;
      if(this.databaseController != null) {
         controller = this.databaseController;
      } else {
         this.log("Creating database controller instances.");
         this.databaseController = DatabaseHelper.getInstance(this);
         if(!this.databaseController.open()) {
            this.log("Failed to open the database. Quitting!");
            System.exit(-1);
         }

         controller = this.databaseController;
      }

      return controller;
   }

   public Class getMainActivityClass() {
      return MainActivity.class;
   }

   /**
    * The base answer is true for every feature name; subclasses can override it.
    */
   public boolean isFeatureEnabled(String feature) {
      return true;
   }

   /**
    * Prefixes every message with getLogTag(), so a subclass that overrides the tag changes the
    * prefix.
    */
   public void log(String message) {
      Logger.log(this.getLogTag() + ": " + message);
   }

   /**
    * Writes the message line first, then the throwable as a separate log entry.
    */
   public void log(String message, Throwable throwable) {
      Logger.log(this.getLogTag() + ": " + message);
      Logger.log(throwable);
   }

   @Override
   public String getLogTag() {
      return "HugoApplication";
   }

   public void removeCachedValue(String key) {
      if(key != null) {
         this.cachedValues.remove(key);
      }

   }

   /**
    * Marks a sync as running and drops the events of the previous run, so a repost cannot replay
    * an old result.
    */
   public synchronized void onSyncStarted() {
      this.syncRunning = true;
      this.lastUserSyncEvent = null;
      this.lastSyncEvent = null;
   }

   /**
    * Records the event and posts it to the default EventBus while holding this object's lock. Only
    * a finished event ends the run. A finished USER event becomes the repostable one, while a
    * finished event with any other trigger clears it. In-progress events only update
    * lastSyncEvent.
    */
   public synchronized void onSyncEvent(SyncDataEvent event) {
      if(event.isFinished()) {
         this.syncRunning = false;
         SyncTrigger trigger = event.getRequestType();
         SyncTrigger userTrigger = SyncTrigger.USER;
         SyncDataEvent userEvent;
         if(trigger == userTrigger) {
            userEvent = event;
         } else {
            userEvent = null;
         }

         this.lastUserSyncEvent = userEvent;
      }

      this.lastSyncEvent = event;
      EventBus eventBus = EventBus.getDefault();
      eventBus.post(event);
   }

   /**
    * Posts the stored user sync result again only when no sync is running and such a result
    * exists; returns whether anything was posted.
    */
   public synchronized boolean repostLastUserSyncEvent() {
      boolean posted = false;
      if(!this.syncRunning && this.lastUserSyncEvent != null) {
         EventBus eventBus = EventBus.getDefault();
         SyncDataEvent event = this.lastUserSyncEvent;
         eventBus.post(event);
         posted = true;
      }

      return posted;
   }

   /**
    * Clears the stored results but leaves syncRunning untouched.
    */
   public synchronized void clearSyncEvents() {
      this.lastUserSyncEvent = null;
      this.lastSyncEvent = null;
   }

   public synchronized boolean isSyncRunning() {
      return this.syncRunning;
   }

   public SyncDataEvent getLastSyncEvent() {
      return this.lastSyncEvent;
   }

   /**
    * With no remote "notificationsWhiteHours" value, notifications are allowed. Otherwise the
    * value is read as start-end in HH:mm, and the current time must lie strictly between today's
    * start and end. For example, "08:00-22:00" allows at 21:30 and blocks at 23:00. A value that
    * fails to parse is logged and leaves the answer as allowed.
    */
   public boolean canShowNotifications() {
      boolean allowed = true;
      String whiteHours = RemoteSettings2.getRemoteStringOrDefault(this, "notificationsWhiteHours", null);
      if(whiteHours != null) {
         try {
            // Format is "HH:mm-HH:mm"
            String[] range = whiteHours.split("-");
            String[] start = range[0].split(":");
            String[] end = range[1].split(":");
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start[0]));
            startTime.set(Calendar.MINUTE, Integer.parseInt(start[1]));
            Calendar endTime = Calendar.getInstance();
            endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
            endTime.set(Calendar.MINUTE, Integer.parseInt(end[1]));
            // Start, end and now all use the default time zone, and start and end keep today's
            // date, with only the hour and minute replaced.
            Calendar now = Calendar.getInstance();
            long currentMillis = System.currentTimeMillis();
            now.setTimeInMillis(currentMillis);
            if(!now.after(startTime) || !now.before(endTime)) {
               allowed = false;
            }
         } catch (Exception e) {
            this.log("Error trying to calculate if we\'re in a white hour.", e);
         }
      }

      return allowed;
   }

   public boolean isSetupWizardCompleted() {
      return false;
   }

   /**
    * Sets the launcher badge to the database count of new catalogue items, or removes the badge
    * when that count is zero.
    */
   public void refreshBadges() {
      this.log("Refreshing app icon badges...");
      int newCount = this.getDatabaseController().getCatalogItemTableController().countNew();
      if(newCount == 0) {
         this.log("There is nothing new. Remove badges!");
         BadgeProviderManager.removeBadge(this);
      } else {
         this.log("There are " + newCount + " new things");
         BadgeProviderManager.setBadge(this, newCount);
      }

   }

   public String getCurrentScreen() {
      return this.currentScreen;
   }

   public void setCurrentScreen(String screen) {
      this.currentScreen = screen;
   }

   public void setEntrySource(String source) {
      this.hasEntrySource = true;
      this.entrySource = source;
   }

   /**
    * Always records the screen. The first time a screen flagged as final is shown, it reports
    * client_opened with the raw elapsed milliseconds since startupTime.
    */
   public void onScreenShown(String screen, boolean finalScreen, String... extras) {
      String expandedPosition = null;
      this.setCurrentScreen(screen);
      if(finalScreen && !this.clientOpenedSent) {
         this.log("Sending client_opened event.");
         // Set before sending, so a later final screen does not report again even if the send
         // throws.
         this.clientOpenedSent = true;
         long now = (new Date()).getTime();
         long elapsed = now - this.startupTime;
         StringBuilder message = (new StringBuilder()).append("User is in final screen \'").append(screen).append("\' and it took ");
         String duration;
         // With startupTime 10000 and now 12500, elapsed is 2500 and is logged as "2 seconds."
         // through integer division. An elapsed time of 800 would be logged as "800milliseconds.".
         if(elapsed > 1000L) {
            duration = elapsed / 1000L + " seconds.";
         } else {
            duration = elapsed + "milliseconds.";
         }

         String text = message.append(duration).append(" | startupTime = ").append(this.startupTime).toString();
         this.log(text);
         // The position is "expanded-pos-" plus the first extra only on "subcategory-list-screen"
         // with a non-empty first extra; in every other case it becomes "none".
         if(extras != null && extras.length > 0 && "subcategory-list-screen".equals(screen) && !TextUtils.isEmpty(extras[0])) {
            expandedPosition = "expanded-pos-" + extras[0];
         }

         if(expandedPosition == null) {
            expandedPosition = "none";
         }

         String source;
         if(this.hasEntrySource) {
            source = this.entrySource;
         } else {
            source = null;
         }

         SmapiController.getInstance().sendClientOpened(elapsed, source, screen, expandedPosition);
      }

   }

   public void setStartupTime(long startupTime) {
      this.startupTime = startupTime;
   }

   public boolean isLoginProcess() {
      return this.loginProcess;
   }

   @Override
   protected void attachBaseContext(Context context) {
      super.attachBaseContext(context);
      // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can be
      // loaded during startup.
      MultiDex.install(this);
   }

   /**
    * The base versions list only SyncService for both install and sync; HugoApplication overrides
    * both.
    */
   public Class[] getInstallServiceClasses() {
      return new Class[]{SyncService.class};
   }

   public Class[] getSyncServiceClasses() {
      return new Class[]{SyncService.class};
   }

   /**
    * Returns true until the "first_notification_skipped" setting is stored, and stores it only
    * once a successful timestamp exists. A first call with no successful sync returns true and
    * stores nothing, so the next call returns true again. A call after a successful sync still
    * returns true but stores the flag, and every call after that returns false.
    */
   public boolean shouldSkipFirstNotification() {
      boolean skip = true;
      boolean alreadySkipped = AppSettings.getBoolean(this, "setting.first_notification_skipped");
      if(!alreadySkipped && AppSettings.getLastSuccessfulTimestamp(this) != 0L) {
         AppSettings.setBoolean(this, "setting.first_notification_skipped", true);
      }

      String message = (new StringBuilder()).append("first notification already skipped? ").append(alreadySkipped).toString();
      this.log(message);
      if(!alreadySkipped) {
         skip = true;
      } else {
         skip = false;
      }

      return skip;
   }

   public boolean isAppVisible() {
      return this.appVisible;
   }

   public void setAppVisible(boolean appVisible) {
      this.appVisible = appVisible;
   }

   /**
    * Copies the client name from the coexistence content provider into local settings when it
    * differs, then syncs three more keys through CoExistenceHelper. A SecurityException from the
    * provider is logged and ends the import early; the reader is released after either outcome.
    */
   private void importClientSettings() {
      Context context = this.getApplicationContext();
      CoexistenceProviderClient reader = new CoexistenceProviderClient(this.getContentResolver());

      try {
         String storedName = AppSettings.getStringOrDefault(context, "setting.application.client_name", (String)null);
         this.log("Requesting ContentProvider for client name ...");
         String providerName = CoExistenceHelper.getValue(reader, "setting.application.client_name");
         // A null provider value leaves the stored name as it is.
         if(providerName != null && !providerName.equals(storedName)) {
            AppSettings.setString(this.getApplicationContext(), "setting.application.client_name", providerName);
            this.log("Client name imported to com.ixvoza.vodafone360updates");
         }

         // Passes true and three setting keys; CoExistenceHelper decides what is copied and in
         // which direction.
         CoExistenceHelper.syncKeys(this.getApplicationContext(), true, "setting.application.terms_and_conditions_accepted", "setting.dialog.zerorating.shown", "setting.device_rooted_accepted");
      } catch (SecurityException e) {
         this.log("Not authorized to retrieve data from content provider.", e);
      }

      reader.release();
   }

   /**
    * Logs the package version, certificate id, user agent, operator codes, manufacturer, OS
    * release and display metrics. MCC and MNC are read only when a SIM is available and show as
    * "N/A" otherwise. If package info is missing, it logs an empty version name and version code
    * 0.
    */
   public void logDeviceInfo() {
      String mcc;
      String mnc;
      if(NetworkUtils.isSimAvailable(this)) {
         mcc = NetworkUtils.getMcc(this);
         mnc = NetworkUtils.getMnc(this);
      } else {
         mcc = null;
         mnc = null;
      }

      String versionName;
      int versionCode;
      try {
         PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
         versionName = packageInfo.versionName;
         versionCode = packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         versionName = "";
         versionCode = 0;
      }

      String userAgent = System.getProperty("http.agent");
      this.log("Locals - versionName: " + versionName + ", versionCode: " + versionCode);
      this.log("Locals - client certificate id: " + this.getCertificateId());
      this.log("System - User-Agent: " + userAgent);
      String mccText;
      if(mcc != null) {
         mccText = mcc;
      } else {
         mccText = "N/A";
      }

      this.log("System - MCC: " + mccText);
      if(mnc == null) {
         mnc = "N/A";
      }

      this.log("System - MNC: " + mnc);
      this.log("System - Manufacturer: " + Build.MANUFACTURER);
      this.log("System - firmware version: " + Build.VERSION.RELEASE);
      DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
      // Display metrics are logged only when the resources return them.
      if(displayMetrics != null) {
         this.log("Display - density: " + displayMetrics.density);
         this.log("Display - densityDpi: " + displayMetrics.densityDpi);
         this.log("Display - scaledDensity: " + displayMetrics.scaledDensity);
         this.log("Display - height: " + displayMetrics.heightPixels + "px");
         this.log("Display - width: " + displayMetrics.widthPixels + "px");
         this.log("Display - xdpi: " + displayMetrics.xdpi + "ppi");
         this.log("Display - ydpi: " + displayMetrics.ydpi + "ppi");
      }

   }
}
